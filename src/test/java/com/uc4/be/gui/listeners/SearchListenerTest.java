/*
 * Tests SearchListener, a document listener that filters a DTable's rows by the typed text. It
 * matches one model column as a case-insensitive prefix, with '%' standing for any run of
 * characters, and selects the first visible row.
 */
package com.uc4.be.gui.listeners;

import static org.junit.Assert.*;

import com.uc4.be.gui.widgets.table.DTable;
import java.util.*;
import javax.swing.*;
import org.junit.Test;

public class SearchListenerTest {

  /**
   * Finds the name column by its header, not by a fixed view index, so the result stays right
   * after columns are moved.
   */
  static List<Object> names(JTable t) {
    List<Object> l = new ArrayList<>();
    for (int i = 0; i < t.getRowCount(); i++) l.add(t.getValueAt(i, t.getColumnModel().getColumnIndex("name")));
    return l;
  }

  @Test
  public void filtersTable() {
    Vector rows = new Vector();
    for (String s : new String[] {"Bob", "anna", "bert", "ab"}) rows.add(new Vector(Arrays.asList(s.length(), s)));
    DTable t = new DTable(rows, new Vector(Arrays.asList("id", "name")));
    JTextField tf = new JTextField();
    // Column 1 is the model index of "name" and is still searched after the view moves that
    // column.
    tf.getDocument().addDocumentListener(new SearchListener(t, 1));
    tf.setText("b");                               // prefix, case-insensitive
    assertEquals(Arrays.asList("Bob", "bert"), names(t));
    assertEquals(0, t.getSelectedRow());
    tf.setText("%b");                              // '%' stands for anything
    assertEquals(Arrays.asList("Bob", "bert", "ab"), names(t));
    t.moveColumn(1, 0);                            // still searches the name column
    t.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(1, SortOrder.DESCENDING)));
    tf.setText("");
    // Clearing the text removes the filter but keeps the descending sort set on the sorter.
    assertEquals(Arrays.asList("Bob", "bert", "anna", "ab"), names(t)); // sort kept, all rows back
    tf.setText("[");                               // a bad pattern filters nothing
    // A pattern that fails to compile leaves all four rows visible and throws nothing.
    assertEquals(4, t.getRowCount());
  }
}
