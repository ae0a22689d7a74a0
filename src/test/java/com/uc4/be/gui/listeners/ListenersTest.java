/*
 * Tests the Listeners helpers that mark Swing forms as changed. setChangeListeners hooks text
 * fields, check boxes, combo boxes, lists and DTables. An edit then sets the CHANGED client
 * property and calls setChanged(true) on the enclosing IChanged containers up to the nearest
 * JInternalFrame. The array it returns lets removeChangeListeners and restoreChangeListeners
 * detach and reattach those hooks. The last test covers the up/down and edit/delete button
 * helpers, whose enabled state follows the table selection.
 */
package com.uc4.be.gui.listeners;

import static org.junit.Assert.*;

import com.uc4.be.gui.widgets.table.DTable;
import java.util.*;
import javax.swing.*;
import org.junit.Test;

public class ListenersTest {

  /**
   * An IChanged panel that only records the last flag it was given.
   */
  static class Tab extends JPanel implements IChanged {
    boolean changed;
    public void setChanged(boolean c) { changed = c; }
  }

  /**
   * Builds a one-column DTable, column "name", with one row per given string.
   */
  static DTable table(String... names) {
    Vector rows = new Vector();
    for (String s : names) rows.add(new Vector(Arrays.asList(s)));
    return new DTable(rows, new Vector(Arrays.asList("name")));
  }

  @Test
  public void tracksChangesUpToTheInternalFrame() {
    // outside holds the internal frame and so lies beyond the frame boundary, while outer and
    // inner lie inside it.
    Tab outside = new Tab(), outer = new Tab(), inner = new Tab();
    JInternalFrame frame = new JInternalFrame();
    outside.add(frame);
    frame.getContentPane().add(outer);
    outer.add(inner);
    JTextField tf = new JTextField();
    JCheckBox cb = new JCheckBox();
    DTable t = table("a");
    inner.add(tf);
    inner.add(new JScrollPane(t));
    outer.add(cb);
    // Three components get hooked: the text field, the DTable and the check box. A second call
    // finds them already hooked and returns none.
    assertEquals(3, Listeners.setChangeListeners(outer).length);
    assertEquals(0, Listeners.setChangeListeners(outer).length); // only once

    tf.setText("x");
    // The edit marks the field itself and flags both IChanged ancestors, but not the panel outside
    // the internal frame.
    assertEquals(Boolean.TRUE, tf.getClientProperty(Listeners.CHANGED));
    assertTrue(inner.changed && outer.changed);
    assertFalse(outside.changed);

    // clearChanges removes the component flag and resets the IChanged panels under outer.
    Listeners.clearChanges(outer);
    assertNull(tf.getClientProperty(Listeners.CHANGED));
    assertFalse(inner.changed);
    // Adding a table row counts as a change, and so does clicking the check box below.
    t.addRow(new Vector(Arrays.asList("b")));
    assertTrue(inner.changed);
    outer.changed = false;
    cb.doClick();
    assertTrue(outer.changed);
  }

  @Test
  public void tabListenersRemoveAndRestore() {
    Tab tab = new Tab();
    final List<Object> fired = new ArrayList<>();
    // Records the tab's CHANGED value whenever that property changes, which shows which component
    // caused the change.
    tab.addPropertyChangeListener(Listeners.CHANGED, e -> fired.add(tab.getClientProperty(Listeners.CHANGED)));
    JTextField tf = new JTextField();
    JComboBox box = new JComboBox(new String[] {"a", "b"});
    // With FIRE_CHANGED set, a selection in this combo box puts the box itself into the tab's
    // CHANGED property, where the listener above captures it.
    box.putClientProperty(Listeners.FIRE_CHANGED, Boolean.TRUE);
    final int[] runs = {0};
    // A Runnable stored under "runnable" runs once for each change of this field.
    tf.putClientProperty("runnable", (Runnable) () -> runs[0]++);
    JTextField skip = new JTextField();
    // An attributes map with noChangeListener "true" keeps this field unhooked, so typing in it
    // leaves the tab unchanged.
    skip.putClientProperty("attributes", Collections.singletonMap("noChangeListener", "true"));
    JComboBox edit = new JComboBox();
    edit.setEditable(true);
    DefaultListModel items = new DefaultListModel();
    // With an explicit tab only the listed components are hooked, and the null entry is passed
    // over without error. The returned array records the hooks for later removal and restore.
    Object[][] l = Listeners.setChangeListeners(tab, new JComponent[] {tf, null, box, skip, edit, new JList(items)});
    skip.setText("s");
    assertFalse(tab.changed);
    tf.setText("x");
    assertTrue(tab.changed);
    assertEquals(1, runs[0]);
    assertNull(tf.getClientProperty(Listeners.CHANGED)); // a given tab is flagged, not the component
    box.setSelectedIndex(1);
    assertTrue(fired.contains(box));

    // After removal, none of the edits below flag the tab, including adding to the list model.
    Listeners.removeChangeListeners(l);
    tab.changed = false;
    tf.setText("y");
    box.setSelectedIndex(0);
    ((JTextField) edit.getEditor().getEditorComponent()).setText("e");
    items.addElement("a");
    assertFalse(tab.changed);
    // Restoring reattaches the hooks, including the one on the JList model.
    Listeners.restoreChangeListeners(l);
    tf.setText("z");
    assertTrue(tab.changed);
    tab.changed = false;
    items.addElement("b");
    assertTrue(tab.changed);
    // A component with no change hook, such as a JLabel, is refused with IllegalArgumentException.
    try {
      Listeners.setChangeListeners(tab, new JComponent[] {new JLabel()});
      fail();
    } catch (IllegalArgumentException e) {
    }
  }

  @Test
  public void upDownAndEditDeleteButtons() {
    DTable t = table("a", "b", "c");
    JButton up = new JButton(), down = new JButton(), edit = new JButton(), del = new JButton();
    // Both helpers follow the table selection and recompute which of their buttons are enabled.
    Listeners.setUpDownEnables(t, up, down);
    Listeners.setupEditDeleteListener(t, edit, del);
    Tab tab = new Tab();
    // The listener moves the selected row by -1, that is up, and flags tab as changed.
    up.addActionListener(Listeners.getUpDownListener(t, -1, tab));
    t.setRowSelectionInterval(2, 2);
    // With the last row selected, down has no row to move to and is disabled, while up, edit and
    // delete are enabled.
    assertTrue(up.isEnabled() && !down.isEnabled() && edit.isEnabled() && del.isEnabled());
    up.doClick();
    assertEquals("c", t.getValueAt(1, "name"));
    assertEquals("b", t.getValueAt(2, "name"));
    // The selection moves with the swapped row, so at row 1 both up and down are enabled.
    assertEquals(1, t.getSelectedRow());
    assertTrue(tab.changed && up.isEnabled() && down.isEnabled());
    t.setRowSelectionInterval(0, 1);
    // A selection of two rows disables up, down and edit but keeps delete enabled.
    assertFalse(up.isEnabled() || down.isEnabled() || edit.isEnabled());
    assertTrue(del.isEnabled());
    // READ_ONLY on the delete button keeps it disabled even when a single row is selected.
    del.putClientProperty(Listeners.READ_ONLY, Boolean.TRUE);
    t.setRowSelectionInterval(0, 0);
    assertFalse(del.isEnabled());
  }
}
