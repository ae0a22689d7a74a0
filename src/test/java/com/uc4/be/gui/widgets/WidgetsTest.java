/*
 * Tests the shared Swing widgets: AssignPanel moving rows between unassigned and assigned tables,
 * LOVPanel's search and value, RequiredTF's emptiness rules, OKCancelDialog's order of apply
 * checks, and the validating documents MaxLengthAndValueDocument and VariableAndCamelCaseDocument.
 * The helpers build id/name TableData, read one column out, find components by tool tip anywhere
 * in the tree, and replace a document's whole text.
 */
package com.uc4.be.gui.widgets;

import static org.junit.Assert.*;

import com.uc4.be.data.TableData;
import com.uc4.be.gui.util.GuiUtil;
import groovy.lang.Closure;
import java.awt.Component;
import java.awt.Container;
import java.util.*;
import javax.swing.*;
import javax.swing.text.Document;
import org.junit.Test;

public class WidgetsTest {

  /**
   * Row i holds id i + 1 and the name, so anna gets 1, bob 2 and so on.
   */
  static TableData data(String... names) {
    Vector rows = new Vector();
    for (int i = 0; i < names.length; i++) rows.add(new Vector(Arrays.asList(i + 1, names[i])));
    return new TableData(rows, new String[] {"id", "name"});
  }

  static List<Object> col(TableData d, int c) {
    List<Object> l = new ArrayList<>();
    for (int i = 0; i < d.size(); i++) l.add(d.getValueAt(i, c));
    return l;
  }

  /**
   * Depth-first search for the first component of the given type whose tool tip equals tip; a null
   * tip accepts any tool tip.
   */
  static <T extends Component> T find(Container c, Class<T> type, String tip) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && (tip == null || tip.equals(((JComponent) k).getToolTipText()))) return type.cast(k);
      T t = k instanceof Container ? find((Container) k, type, tip) : null;
      if (t != null) return t;
    }
    return null;
  }

  /**
   * Goes through remove and insertString, so document filters and listeners see the edit.
   */
  static void type(Document d, String s) throws Exception {
    d.remove(0, d.getLength());
    d.insertString(0, s, null);
  }

  @Test
  public void assignPanelMovesRows() {
    // The second argument lists ids to preselect. Id 2 puts bob on the assigned side, and the null
    // entry matches no row.
    AssignPanel p = new AssignPanel(data("anna", "bob", "carl", "dora"), new Object[] {2, null});
    assertEquals(Arrays.asList("bob"), col(p.getValue(), 1));
    // These are view rows of the unassigned table, which holds anna, carl and dora once bob is
    // assigned.
    p.unassignedT.setRowSelectionInterval(1, 2); // carl, dora
    find(p, JButton.class, "Assign Selected Items").doClick();
    assertEquals(Arrays.asList("bob", "carl", "dora"), col(p.getValue(), 1));
    assertEquals(Arrays.asList("anna"), col(p.getUnassigned(), 1));
    p.assignedT.setRowSelectionInterval(0, 0);
    find(p, JButton.class, "Unassign Selected Items").doClick();
    // A row sent back lands in its original place, giving anna, bob.
    assertEquals(Arrays.asList("anna", "bob"), col(p.getUnassigned(), 1));
    find(p, JButton.class, "Assign All").doClick();
    assertEquals(4, p.getValue().size());
    assertEquals(0, p.getUnassigned().size());
    find(p, JButton.class, "Unassign All").doClick();
    assertEquals(0, p.getValue().size());
    assertEquals(4, p.unassignedT.getRowCount());
    // Unassign All returns all four rows to the unassigned view, and hasChanged reports the moves.
    assertTrue(p.hasChanged());
  }

  @Test
  public void assignPanelKeepsRowsHiddenBySearch() throws Exception {
    AssignPanel p = new AssignPanel(data("anna", "bob", "carl"), null);
    Document search = find(p, JTextField.class, null).getDocument();
    type(search, "2");                        // searches column 0 (id); first match selected
    assertEquals(1, p.unassignedT.getRowCount());
    // Only the selected visible row is assigned, and rows hidden by the filter stay unassigned.
    find(p, JButton.class, "Assign Selected Items").doClick();
    assertEquals(Arrays.asList("bob"), col(p.getValue(), 1));
    // getUnassigned still lists anna and carl although the filter hides them from the view.
    assertEquals(Arrays.asList("anna", "carl"), col(p.getUnassigned(), 1));
    p.assignedT.selectAll();
    find(p, JButton.class, "Unassign Selected Items").doClick();
    assertEquals(1, p.unassignedT.getRowCount()); // filter still applies to the returned row
    type(search, "");
    assertEquals(3, p.unassignedT.getRowCount());
    assertEquals(3, p.getUnassigned().size());
  }

  @Test
  public void lovPanelSearchAndValue() throws Exception {
    // The "name" column is the one searched, and getValue returns the selected row with all its
    // columns.
    LOVPanel p = new LOVPanel(data("anna", "Bob", "bert"), new String[] {"name"});
    // Nothing is selected before a search, so the value is empty.
    assertEquals(0, p.getValue().size());
    // "b%t" matches "bert" but not "Bob", which has no t after the b.
    type(find(p, JTextField.class, null).getDocument(), "b%t");
    TableData v = p.getValue();
    assertEquals(Arrays.asList("id", "name"), v.columns);
    // The value holds bert's full row, id 3 and name, with the table's column names.
    assertEquals(Arrays.asList(3, "bert"), v.getRow(0));
  }

  @Test
  public void requiredIsEmpty() {
    // Text that is only whitespace counts as empty.
    JTextField tf = new JTextField("  ");
    new RequiredTF(tf);
    assertTrue(RequiredTF.isEmpty(tf, false));
    // A field that is not editable, or one that is disabled, is not reported empty.
    tf.setEditable(false);
    assertFalse(RequiredTF.isEmpty(tf, false));
    tf.setEditable(true);
    tf.setEnabled(false);
    assertFalse(RequiredTF.isEmpty(tf, false));
    // setOverride makes the disabled field count as empty again.
    RequiredTF.setOverride(tf);
    assertTrue(RequiredTF.isEmpty(tf, false));
    // A password field holding one space is not reported empty, unlike the text field above.
    assertFalse(RequiredTF.isEmpty(new JPasswordField(" "), false));
    JTable t = new JTable(new Object[][] {{"x"}}, new Object[] {"c"});
    // A table with rows is not empty by default, but with SELECTION_REQUIRED set and no row
    // selected it is.
    assertFalse(RequiredTF.isEmpty(t, false));
    t.putClientProperty(RequiredTF.SELECTION_REQUIRED, Boolean.TRUE);
    assertTrue(RequiredTF.isEmpty(t, false));
    // An empty list, a label (even with text) and a combo box with no selection all count as
    // empty.
    assertTrue(RequiredTF.isEmpty(new JList(), false));
    assertTrue(RequiredTF.isEmpty(new JLabel("x"), false));
    assertTrue(RequiredTF.isEmpty(new JComboBox(), false));
    // The array form checks each component, and here both are filled: the field has text and the
    // combo box selects its first item.
    assertFalse(RequiredTF.isEmpty(new JComponent[] {new JTextField("a"), new JComboBox(new String[] {"x"})}, false));
  }

  /**
   * An IApply panel whose apply returns ok and whose cancel records that it ran.
   */
  static class ApplyPanel extends JPanel implements IApply {
    boolean ok, cancelled;
    public boolean apply() { return ok; }
    public void cancel() { cancelled = true; }
  }

  /**
   * The dialog keeps its button panel in the "buttonPanel" client property of the content panel;
   * button 0 is OK and button 1 is Cancel.
   */
  static JButton[] buttons(JComponent panel) {
    return GuiUtil.getButtons((Container) panel.getClientProperty("buttonPanel"));
  }

  /**
   * A Groovy closure that returns the given result when called with no arguments.
   */
  static Closure<Object> closure(final Object result) {
    return new Closure<Object>(null) {
      public Object call() { return result; }
    };
  }

  @Test
  public void okCancelDialogApplyRules() {
    ApplyPanel ap = new ApplyPanel();
    OKCancelDialog d = OKCancelDialog.create(null, "t", ap);
    // Because the IApply panel is asked first, its false apply refuses OK even though the closure
    // would accept, and the dialog stays open.
    d.setApplyProxy(closure(Boolean.TRUE));  // an IApply panel comes first
    buttons(ap)[0].doClick();
    assertFalse(d.isOK());
    assertTrue(d.isDisplayable());
    ap.ok = true;
    // Firing the OK property change on the panel retries OK; apply now succeeds, so the dialog
    // accepts and is disposed.
    ap.firePropertyChange(OKCancelDialog.OK, false, true);
    assertTrue(d.isOK());
    assertFalse(d.isDisplayable());

    JPanel p = new JPanel();
    d = OKCancelDialog.create(null, "t", p);
    final boolean[] proxy = {false};
    // With a plain panel this proxy is asked on each setOK, and its answer decides even though the
    // closure set next returns true.
    d.setApplyProxy(new IApply() {
      public boolean apply() { return proxy[0]; }
      public void cancel() { fail("cancel goes to IApply panels only"); }
    });
    d.setApplyProxy(closure(Boolean.TRUE));  // the proxy comes before the closure
    d.setOK();
    assertFalse(d.isOK());
    proxy[0] = true;
    // Once the proxy accepts, setOK succeeds.
    d.setOK();
    assertTrue(d.isOK());

    d = OKCancelDialog.create(null, "t", p = new JPanel());
    // A closure result counts only as the Boolean true, so the string "true" is refused and the
    // boolean is accepted.
    d.setApplyProxy(closure("true"));
    d.setOK();
    assertFalse(d.isOK());
    d.setApplyProxy(closure(true));
    d.setOK();
    assertTrue(d.isOK());

    ap = new ApplyPanel();
    d = OKCancelDialog.create(null, "t", ap);
    // Cancel calls the panel's cancel, leaves isOK false and disposes the dialog.
    buttons(ap)[1].doClick();
    assertTrue(ap.cancelled);
    assertFalse(d.isOK());
    assertFalse(d.isDisplayable());

    d = OKCancelDialog.create(null, "t", new JPanel());
    d.setOK();                               // nothing to ask: accepted
    assertTrue(d.isOK());
  }

  @Test
  public void maxLengthAndValueValidate() throws Exception {
    // A new document has no limits and is not required, so validate returns null.
    MaxLengthAndValueDocument d = new MaxLengthAndValueDocument();
    final List<Object> calls = new ArrayList<>();
    // The callback receives the key of each failure that validate reports.
    d.setCallbackClosure(new Closure<Object>(null) {
      public Object call(Object... args) { return calls.add(args[0]); }
    });
    assertNull(d.validate());
    d.setRequired(true);
    // A required empty document fails with "required", and the same key reaches the callback.
    assertEquals("required", d.validate());
    assertEquals(Arrays.asList("required"), calls);
    d.setMinValue("10");
    d.setMaxValue("20");
    // Each pair is text and expected key with limits 10 and 20: "9" gives minvalue and "100" gives
    // maxvalue. "9a" gives maxvalue but "0a" gives minvalue, "{var}" passes, and the eleven-digit
    // number gives "general".
    String[][] cases = {{"9", "minvalue"}, {"100", "maxvalue"}, {"15", null}, {"9a", "maxvalue"},
        {"0a", "minvalue"}, {"{var}", null}, {"99999999999", "general"}};
    for (String[] c : cases) {
      type(d, c[0]);
      assertEquals(c[0], c[1], d.validate());
    }
    d.setMinValue(null);
    d.setMaxValue(null);
    d.setMaxLength(3);
    type(d, "abcdef");                       // a paste gets in, validate reports it
    assertEquals("maxlength", d.validate());
    d.insertString(6, "g", null);            // typing beyond the limit is refused
    assertEquals("abcdef", d.getText(0, d.getLength()));
  }

  @Test
  public void variableAndCamelCaseRules() throws Exception {
    // Each case is a maximum length, the inserted text and what is kept. A leading digit drops
    // everything, '-' cuts the text there, 0 sets no limit and keeps "a1$_b", and a limit of 3
    // keeps "abc".
    Object[][] cases = {{3, "1abc", ""}, {3, "ab-c", "ab"}, {0, "a1$_b", "a1$_b"}, {3, "abcdefg", "abc"}};
    for (Object[] c : cases) {
      VariableAndCamelCaseDocument d = new VariableAndCamelCaseDocument((Integer) c[0]);
      d.insertString(0, (String) c[1], null);
      assertEquals((String) c[1], c[2], d.getText(0, d.getLength()));
    }
    VariableAndCamelCaseDocument d = new VariableAndCamelCaseDocument(true);
    d.insertString(0, "abc", null);
    d.insertString(0, "x", null);            // only the first character typed is upper-cased
    // Traced: "abc" stays as typed, then inserting "x" in front yields "xAbc"; the former first
    // letter is upper-cased.
    assertEquals("xAbc", d.getText(0, d.getLength()));
  }
}
