package com.uc4.be.guibuilder.screen;

import static org.junit.Assert.*;

import com.uc4.be.gui.remote.JobValue;
import com.uc4.be.guibuilder.guicomp.GUITable;
import com.uc4.be.guibuilder.main.Util;
import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.NodeList;

public class XmlGuiPanelTest {
  static String xml() throws Exception {
    return Files.readString(Path.of("example/form.xml"));
  }

  @Test
  public void sampleFormBuildsWithEveryNamedComponent() throws Exception {
    XmlGuiPanel panel = new XmlGuiPanel("form", xml());
    Map names = panel.getXmlReader().getComponentNameMap();
    NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Path.of("example/form.xml").toFile()).getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      String name = ((org.w3c.dom.Element) all.item(i)).getAttribute("name");
      if (!name.isEmpty()) assertTrue(name, names.get(name) instanceof JComponent);
    }
    assertSame(names.get("main"), panel.getXmlComponent());
    assertTrue(names.get("newStep") instanceof AbstractButton);
    assertEquals("form", panel.getName());
    assertEquals("Job added", panel.getClientProperty("addedMessage"));
    assertEquals("HelloModule", panel.getClientProperty("runType"));
    // a separator takes a row of its own, so "System" stays beside its combo box
    BeanEditorPanel fields = (BeanEditorPanel) names.get("connection");
    fields.setSize(fields.getPreferredSize());
    fields.doLayout();
    for (Component c : fields.getComponents()) {
      if (c instanceof JLabel && "System".equals(((JLabel) c).getText())) assertEquals(((Component) names.get("os")).getY(), c.getY());
    }
  }

  @Test
  public void localisedAttributesFollowTheLocale() throws Exception {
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
    delete.doClick();
    assertEquals(1, table.getRowCount());
    assertEquals("c", Util.getStringValueFromComponent((JComponent) hidden.getComponent(0)));
    assertEquals("p_0_0", ((JComponent) hidden.getComponent(0)).getClientProperty("xmlName"));
  }
}
