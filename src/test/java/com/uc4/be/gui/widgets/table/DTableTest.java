/*
 * Tests DTable with DTableModel: a table can show only some model columns yet read and write any
 * column by name. Under sorting, view rows are mapped to model rows. setModel accepts only a
 * DTableModel, and columns are not editable until enabled.
 */
package com.uc4.be.gui.widgets.table;

import static org.junit.Assert.*;

import java.util.*;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;
import org.junit.Test;

public class DTableTest {

  static DTableModel model() {
    Vector rows = new Vector();
    rows.add(new Vector(Arrays.asList(1, "bob")));
    rows.add(new Vector(Arrays.asList(2, "anna")));
    return new DTableModel(rows, new Vector(Arrays.asList("id", "name")));
  }

  @Test
  public void columnsByName() {
    // Only "name" is shown, and id stays in the model.
    DTable t = new DTable(new String[] {"name"}, model());
    assertEquals(1, t.getColumnCount());          // id hidden, still reachable by name
    assertEquals(2, t.getValueAt(1, "id"));
    t.setValueAt("ann", 1, "name");
    assertEquals("ann", t.getDModel().getStringAt(1, "name"));
    assertFalse(t.getDModel().isCellEditable(0, 1));
    // Model column 1, name, becomes editable; it is view column 0 because id is hidden.
    t.getDModel().setColumnEditable(1, true);
    assertTrue(t.isCellEditable(0, 0));

    t.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(1, SortOrder.ASCENDING)));
    // Sorting by name puts "ann" first, and getRow turns that view row into model row 1.
    assertEquals(Arrays.asList(2, "ann"), t.getRow(0)); // view row -> model row
    // removeRow also takes a view row, so it removes ann and leaves bob at model row 0.
    t.removeRow(0);
    assertEquals(Arrays.asList(1, "bob"), t.getDModel().getRow(0));

    // A new DTableModel shows all three of its columns.
    t.setModel(new DTableModel(new Vector(), new Vector(Arrays.asList("x", "y", "z"))));
    assertEquals(3, t.getColumnCount());
    try {
      // A model that is not a DTableModel is refused with IllegalArgumentException.
      t.setModel(new DefaultTableModel());
      fail();
    } catch (IllegalArgumentException e) {
    }
  }

  @Test
  public void columnAddedLaterIsReadOnly() {
    DTableModel m = new DTableModel();
    m.addColumn("a");
    m.addRow(new Object[] {"x"});
    // A column added after construction is not editable either.
    assertFalse(m.isCellEditable(0, 0));
  }
}
