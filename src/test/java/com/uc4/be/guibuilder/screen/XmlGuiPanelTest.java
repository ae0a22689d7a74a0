/*
 * Tests building XmlGuiPanel screens from example/form.xml and from small inline forms made by
 * build. The tests check that every named XML element becomes a component, that text follows the
 * locale, that layouts place widgets, and that PromptsTableHelper moves rows between a GUITable
 * and hidden fields. Nothing is shown on screen, so layout checks size a panel to its preferred
 * size and call doLayout before reading positions.
 */
package com.uc4.be.guibuilder.screen;

import static org.junit.Assert.*;

import com.uc4.be.gui.remote.JobValue;
import com.uc4.be.guibuilder.guicomp.GUITable;
import com.uc4.be.guibuilder.main.Util;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import groovy.lang.Closure;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

public class XmlGuiPanelTest {
  static String xml() throws Exception {
    // The path is relative to the working directory, so these tests must run from the project
    // root.
    return Files.readString(Path.of("example/form.xml"));
  }

  @Test
  public void sampleFormBuildsWithEveryNamedComponent() throws Exception {
    XmlGuiPanel panel = new XmlGuiPanel("form", xml());
    Map names = panel.getXmlReader().getComponentNameMap();
    // Parses the same file with DOM and walks every element; each non-empty name attribute must
    // map to a JComponent in the built panel.
    NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Path.of("example/form.xml").toFile()).getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      String name = ((org.w3c.dom.Element) all.item(i)).getAttribute("name");
      if (!name.isEmpty()) assertTrue(name, names.get(name) instanceof JComponent);
    }
    assertSame(names.get("main"), panel.getXmlComponent());
    assertTrue(names.get("newStep") instanceof AbstractButton);
    assertEquals("form", panel.getName());
    // Attributes on the gui element end up as client properties of the panel.
    assertEquals("Job added", panel.getClientProperty("addedMessage"));
    assertEquals("HelloModule", panel.getClientProperty("runType"));
    // a separator takes a row of its own, so "System" stays beside its combo box
    BeanEditorPanel fields = (BeanEditorPanel) names.get("connection");
    // Sizing and laying out by hand computes y positions without a window.
    fields.setSize(fields.getPreferredSize());
    fields.doLayout();
    for (Component c : fields.getComponents()) {
      // Equal y values mean the System label shares a row with the os combo box.
      if (c instanceof JLabel && "System".equals(((JLabel) c).getText())) assertEquals(((Component) names.get("os")).getY(), c.getY());
    }
  }

  @Test
  public void localisedAttributesFollowTheLocale() throws Exception {
    // The same XML read with the GERMANY and ENGLISH locales gives different button text and field
    // labels; each field keeps its label in the "label" client property.
    Map de = new XmlReader(xml(), Locale.GERMANY, false).getComponentNameMap();
    assertEquals("Testen", ((AbstractButton) de.get("test")).getText());
    assertEquals("Rechner", ((JLabel) ((JComponent) de.get("host")).getClientProperty("label")).getText());
    Map en = new XmlReader(xml(), Locale.ENGLISH, false).getComponentNameMap();
    assertEquals("Test", ((AbstractButton) en.get("test")).getText());
    assertEquals("Host", ((JLabel) ((JComponent) en.get("host")).getClientProperty("label")).getText());
  }

  @Test
  public void promptsTableLoadsRowsAndKeepsHiddenFields() throws Exception {
    XmlGuiPanel panel = new XmlGuiPanel("form", xml());
    // Values are named prefix_row_column, so two rows of two columns should give two table rows
    // and four hidden fields.
    Util.setComponentJobValues(panel, new JobValue[] {new JobValue("p_0_0", "a"), new JobValue("p_0_1", "b"), new JobValue("p_1_0", "c"), new JobValue("p_1_1", "d")});
    Map names = panel.getXmlReader().getComponentNameMap();
    GUITable table = (GUITable) names.get("steps");
    JPanel hidden = new JPanel();
    PromptsTableHelper helper = new PromptsTableHelper("p", (JComponent) names.get("main"), hidden, table);
    helper.setInitialValues();
    assertEquals(2, table.getRowCount());
    assertEquals(4, hidden.getComponentCount());
    AbstractButton delete = (AbstractButton) names.get("editStep");
    helper.setDeleteButtonRef((javax.swing.JButton) delete);
    table.setRowSelectionInterval(0, 0);
    // Deleting row 0 leaves one row, and the hidden fields are renumbered so that the old p_1_0
    // value c now sits first under the name p_0_0.
    delete.doClick();
    assertEquals(1, table.getRowCount());
    assertEquals("c", Util.getStringValueFromComponent((JComponent) hidden.getComponent(0)));
    assertEquals("p_0_0", ((JComponent) hidden.getComponent(0)).getClientProperty("xmlName"));
  }

  static Map build(String panels) throws Exception {
    // Wraps the given panels in a vertical main panel, reads them with the ENGLISH locale and
    // returns the name map.
    return new XmlReader("<gui technicalName='T'><panel name='main' layout='vertical'>" + panels + "</panel></gui>", Locale.ENGLISH, false).getComponentNameMap();
  }

  @Test
  public void gridColumnsAndTextAreaExtrasArePlaced() throws Exception {
    // Two grid columns and three buttons make b3 wrap to a second row, below b2. selectButton on a
    // textArea field adds a button named pick.
    Map names = build("<panel name='grid' layout='gridLayout' gridLayout.columns='2'><component type='button' name='b1'/>"
        + "<component type='button' name='b2'/><component type='button' name='b3'/></panel><panel name='f' type='labeledFields'>"
        + "<field type='textArea' name='t' xmlName='T' label='T' label2='*' selectButton='Pick' selectButtonName='pick'/></panel>");
    JComponent grid = (JComponent) names.get("grid");
    grid.setSize(grid.getPreferredSize());
    grid.doLayout();
    assertTrue(((Component) names.get("b3")).getY() > ((Component) names.get("b2")).getY());
    // The pick button must sit directly in the fields panel f.
    assertSame(names.get("f"), ((Component) names.get("pick")).getParent());
  }

  @Test
  public void clearedFieldsPanelDropsItsRightPlacedWidgets() throws Exception {
    // leftComponent='a' places field b to the right of a.
    Map names = build("<panel name='f' type='labeledFields'><field type='textField' name='a' label='A'/>"
        + "<field type='textField' name='b' leftComponent='a'/></panel>");
    BeanEditorPanel fields = (BeanEditorPanel) names.get("f");
    fields.clear();
    fields.add(Map.of("type", "textField", "name", "c"), new AttributesImpl(), null, null);
    fields.layoutPanel();
    // After clear, a new add and a new layout, b must no longer have a parent.
    assertNull(((Component) names.get("b")).getParent());
  }

  /**
   * The timeout stops the test if the dialog never closes.
   */
  @Test(timeout = 20000)
  public void updateDialogSavesIntoTheRowItOpenedOn() throws Exception {
    XmlGuiPanel panel = new XmlGuiPanel("form", xml());
    // Adding the panel to a frame gives it a window ancestor before the dialog opens.
    new JFrame().add(panel);
    Util.setComponentJobValues(panel, new JobValue[0]);
    GUITable table = (GUITable) panel.getXmlReader().getComponentNameMap().get("steps");
    table.getDModel().addRow(new Vector(Arrays.asList("a", "1")));
    table.getDModel().addRow(new Vector(Arrays.asList("b", "2")));
    PromptsTableHelper helper = new PromptsTableHelper("p", panel.getXmlComponent(), new JPanel(), table);
    JPanel input = new JPanel();
    helper.setInputPanel(input);
    // The put closure does nothing and the get closure always returns x and 9, so saving writes
    // exactly that row.
    helper.setPutDataInPanelClosure(new Closure(null) {
      public Object doCall(Object row) { return null; }
    });
    helper.setGetDataFromPanelClosure(new Closure(null) {
      public Object doCall() { return new Object[] {"x", "9"}; }
    });
    table.setRowSelectionInterval(0, 0);
    helper.setUpdateMode(PromptsTableHelper.UPDATE_MODE);
    // showDialog runs on the event thread through invokeLater so the test thread can keep going
    // while the dialog is open.
    SwingUtilities.invokeLater(helper::showDialog);
    Window dialog = SwingUtilities.getWindowAncestor(input);
    while (!dialog.isShowing()) Thread.sleep(10);
    // the user clicks row 1 while the dialog is open
    Rectangle r = table.getCellRect(1, 0, true);
    // Posting a press on row 1 moves the selection while the dialog is open. The save must still
    // go to row 0, the row that was selected when the dialog opened.
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
        System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON1));
    JButton save = (JButton) ((Container) ((JDialog) dialog).getContentPane().getComponent(0)).getComponent(0);
    // invokeAndWait queues the click behind the posted mouse press, so the press is handled first
    // and the click finishes before the asserts run.
    SwingUtilities.invokeAndWait(save::doClick);
    assertEquals(Arrays.asList("x", "9"), table.getDModel().getRow(0));
    assertEquals(Arrays.asList("b", "2"), table.getDModel().getRow(1));
  }
}
