/*
 * Tests guibuilder Util against a form read from example/form.xml. It covers loading job values
 * into components and reading them back, and building the job XML. It also covers clearing the
 * form, converting job values to and from XML, and building a table row from a map by column
 * names.
 */
package com.uc4.be.guibuilder.main;

import static org.junit.Assert.*;

import com.uc4.be.gui.remote.JobValue;
import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.guibuilder.screen.XmlGuiPanel;
import com.uc4.be.util.Base64;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import org.junit.Test;

public class UtilTest {
  /**
   * The path is relative to the working directory, so the tests must run from the project root.
   */
  static XmlGuiPanel form() throws Exception {
    return new XmlGuiPanel("form", Files.readString(Path.of("example/form.xml")));
  }

  /**
   * Indexes job values by XML name; a later duplicate name replaces an earlier one.
   */
  static Map<String, JobValue> byName(JobValue[] values) {
    Map<String, JobValue> m = new HashMap<>();
    for (JobValue v : values) m.put(v.getXmlName(), v);
    return m;
  }

  @Test
  public void jobValuesGoInAndComeBack() throws Exception {
    XmlGuiPanel panel = form();
    Map names = panel.getXmlReader().getComponentNameMap();
    // STEPS is Base64 text of two lines with tab-separated cells, which fills the steps table with
    // two rows.
    String steps = Base64.encode("s1\necho\ts2\nls".getBytes());
    Util.setComponentJobValues(panel, new JobValue[] {new JobValue("HOST", "h1"), new JobValue("PASSWORD", "pw"),
        new JobValue("OSTYPE", "WINDOWS"), new JobValue("MODE", "QUICK"), new JobValue("VERBOSE", "Y"), new JobValue("STEPS", steps)});
    // The value "WINDOWS" selects the item shown as "Windows", and reading back returns "WINDOWS",
    // not the shown text.
    assertEquals("Windows", ((JComboBox) names.get("os")).getSelectedItem().toString());
    assertEquals(2, ((DTable) names.get("steps")).getRowCount());
    Map<String, JobValue> out = byName(Util.getComponentJobValues(panel));
    assertEquals("h1", out.get("HOST").getValue());
    // HOST comes back flagged as a connection and PASSWORD as encrypted, and no separate
    // encryption marker appears among the job values.
    assertTrue(out.get("HOST").isConnection());
    assertEquals("pw", out.get("PASSWORD").getValue());
    assertTrue(out.get("PASSWORD").isEncrypted());
    assertFalse(out.containsKey("PASSWORDE_n_c_r_y_p_t_e_d"));
    assertEquals("WINDOWS", out.get("OSTYPE").getValue());
    assertEquals("QUICK", out.get("MODE").getValue());
    assertEquals("Y", out.get("VERBOSE").getValue());
    assertEquals(steps, out.get("STEPS").getValue());
    String xml = Util.getXmlJobData(panel);
    // The XML does carry the PASSWORDE_n_c_r_y_p_t_e_d marker as an attribute, next to plain
    // values and the form's runType.
    assertTrue(xml, xml.contains("VERBOSE=\"Y\"") && xml.contains("PASSWORDE_n_c_r_y_p_t_e_d=\"true\"") && xml.contains("runType=\"HelloModule\""));
    // A connection value is written as its own connection element.
    assertTrue(xml, xml.matches("(?s).*<connection value=\"h1\" xmlName=\"HOST\"/>.*"));
    // A later call with only VERBOSE sets the check box so that it reads back N.
    Util.setComponentJobValues(panel, new JobValue[] {new JobValue("VERBOSE", "N")});
    assertEquals("N", byName(Util.getComponentJobValues(panel)).get("VERBOSE").getValue());
  }

  @Test
  public void clearComponentsEmptiesTheForm() throws Exception {
    XmlGuiPanel panel = form();
    Map names = panel.getXmlReader().getComponentNameMap();
    ((JCheckBox) names.get("verbose")).setSelected(true);
    Util.setComponentJobValues(panel, new JobValue[] {new JobValue("STEPS", Base64.encode("a\tb".getBytes()))});
    // Clearing empties the text fields, unchecks the box, clears the combo selection and removes
    // every table row.
    Util.clearComponents(panel);
    assertEquals("", ((JTextField) names.get("host")).getText());
    assertEquals("", ((JTextField) names.get("retries")).getText());
    assertFalse(((JCheckBox) names.get("verbose")).isSelected());
    assertNull(((JComboBox) names.get("os")).getSelectedItem());
    assertEquals(0, ((DTable) names.get("steps")).getRowCount());
  }

  @Test
  public void jobValuesRoundTripThroughXml() throws Exception {
    // The four-argument form marks HOST as a connection; id, name and subComponent are carried
    // through the XML too.
    JobValue[] in = {new JobValue("id", "7"), new JobValue("name", "job1"), new JobValue("subComponent", "sub"),
        new JobValue("HOST", "h1", true, false), new JobValue("X", "y")};
    // Both layouts, one XML document and two, must give back every value by name.
    for (boolean twoDocuments : new boolean[] {false, true}) {
      Map<String, JobValue> back = byName(Util.convertXmlToJobValues(Util.convertJobValuesToXml(in, twoDocuments)));
      assertEquals(in.length, back.size());
      for (JobValue v : in) assertEquals(v.getValue(), back.get(v.getXmlName()).getValue());
      assertTrue(back.get("HOST").isConnection());
    }
    // A JobValue with the same name and a null value counts as equal, so the set lookup goes by
    // name alone.
    assertTrue(new HashSet<>(Arrays.asList(in)).contains(new JobValue("X", null))); // found by name
  }

  @Test
  public void createRowSkipsKeysThatAreNoColumns() {
    // Only column names fill cells: B gives "5", "#rownumber" and HOSTConnectionObj are skipped,
    // and column A, with no entry, gets its own name "A".
    Map<String, Object> map = new HashMap<>();
    map.put("B", "5");
    map.put("#rownumber", 0);
    map.put("HOSTConnectionObj", "true");
    assertEquals(Arrays.asList("A", "5"), Util.createRow(map, Arrays.asList("A", "B")));
  }
}
