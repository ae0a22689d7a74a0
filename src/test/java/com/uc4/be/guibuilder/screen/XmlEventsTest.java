/*
 * Tests how GUI XML forms bind compiled Groovy code to component events, along with the class
 * loaders, help button and table helper that event code relies on. Each test compiles Groovy
 * sources in memory with compile and wraps the class bytes as Base64 in an element built by event.
 * It places that element in a form built by form, which always holds a text field named out. It
 * then builds an XmlGuiPanel, drives its components and reads back what the code wrote into out.
 * Class setup points user.home at a fresh temporary directory so that files written under the home
 * directory stay out of the real one, and class teardown restores the property.
 */
package com.uc4.be.guibuilder.screen;

import static org.junit.Assert.*;

import com.uc4.be.data.TableData;
import com.uc4.be.gui.help.HelpAction;
import com.uc4.be.gui.remote.CITGuiException;
import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.guibuilder.main.Util;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.tools.Base64JarClassLoader;
import com.uc4.be.tools.CITGuiClassLoader;
import com.uc4.be.util.Base64;
import com.uc4.be.util.ErrorMsg;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.tools.GroovyClass;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class XmlEventsTest {
  // event code that fails opens a modal error dialog: fail instead of waiting on it
  @Rule public Timeout timeout = Timeout.seconds(60);
  /**
   * Captured when the class loads, before tempHome replaces the property, so restore can put back
   * the real value.
   */
  static String home = System.getProperty("user.home");

  @BeforeClass
  public static void tempHome() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("home").toString());
  }

  @AfterClass
  public static void restore() {
    System.setProperty("user.home", home);
    ErrorMsg.setGuiMode(false); // set by CITGuiClassLoader
  }

  /** Class bytes by name; sources without a class are scripts named S0, S1, ... */
  static Map<String, byte[]> compile(String... sources) {
    CompilationUnit cu = new CompilationUnit();
    for (int i = 0; i < sources.length; i++) cu.addSource("S" + i + ".groovy", sources[i]);
    // Compiling up to CLASS_GENERATION is enough to produce bytecode in memory through getClasses,
    // without writing class files to disk.
    cu.compile(Phases.CLASS_GENERATION);
    Map<String, byte[]> classes = new HashMap<>();
    // Every generated class is stored under its name, so two sources declaring the same class name
    // would leave only the later bytes.
    for (Object c : cu.getClasses()) classes.put(((GroovyClass) c).getName(), ((GroovyClass) c).getBytes());
    return classes;
  }

  static String event(String name, String type, String attrs, byte[] code) {
    // Values are pasted inside single quotes without escaping, so type or attrs can carry extra
    // attributes, as the list test does with the type "listSelected' itemSelected='true". For
    // example, event("b1", "action", "", bytes) yields an event element of type action whose
    // executeGroovyCode action holds the Base64 class.
    return "<event name='" + name + "' type='" + type + "'><action function='executeGroovyCode' " + attrs
        + "><class name='GuiEventClass'>" + Base64.encode(code) + "</class></action></event>";
  }

  static String form(String components, String rest) {
    // The out field comes first in the main panel and is where every test reads its result. rest
    // goes after the panel but inside gui, which is where events, jar and javahelp elements sit.
    return "<gui technicalName='EVT'><panel name='main' layout='flowLayout'>"
        + "<component type='textField' name='out' columns='10'/>" + components + "</panel>" + rest + "</gui>";
  }

  static Map names(XmlGuiPanel panel) {
    // Returns a raw Map so each test casts the entries it needs.
    return panel.getXmlReader().getComponentNameMap();
  }

  static String out(Map names) {
    return ((JTextField) names.get("out")).getText();
  }

  static byte[] jar(Object... nameAndBytes) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (JarOutputStream jar = new JarOutputStream(bytes)) {
      // Arguments alternate entry name and bytes; jar("a.txt", bytes) gives a one-entry archive.
      // An odd count fails when reading nameAndBytes[i + 1].
      for (int i = 0; i < nameAndBytes.length; i += 2) {
        jar.putNextEntry(new JarEntry((String) nameAndBytes[i]));
        jar.write((byte[]) nameAndBytes[i + 1]);
      }
    }
    // The try-with-resources block has already closed the JarOutputStream, so the archive's
    // trailing directory is written before the bytes are taken.
    return bytes.toByteArray();
  }

  @Test
  public void buttonsRunUC4InvokeAndScriptClassesSharingHeapVar() {
    // Ev uses the UC4Invoke(Map) style and S1 is a plain script using componentMap, and both
    // increment heapVar.n. The results 1, 2, 3 across b1, b2, b1 show that the two code styles and
    // all clicks share one heapVar.
    Map<String, byte[]> c = compile(
        "class Ev { def UC4Invoke(Map m) { m.heapVar.n = (m.heapVar.n ?: 0) + 1; m.out.text = 'invoke ' + m.heapVar.n } }",
        "componentMap.heapVar.n = (componentMap.heapVar.n ?: 0) + 1; componentMap.out.text = 'script ' + componentMap.heapVar.n");
    XmlGuiPanel panel = new XmlGuiPanel("events", form(
        "<component type='button' name='b1' text='1'/><component type='button' name='b2' text='2'/>",
        event("b1", "action", "", c.get("Ev")) + event("b2", "action", "", c.get("S1"))));
    Map names = names(panel);
    ((AbstractButton) names.get("b1")).doClick();
    assertEquals("invoke 1", out(names));
    ((AbstractButton) names.get("b2")).doClick();
    assertEquals("script 2", out(names));
    ((AbstractButton) names.get("b1")).doClick();
    assertEquals("invoke 3", out(names));
  }

  @Test
  public void initRunsWhenBuiltAndApplyPassesCITGuiExceptionOn() throws Exception {
    Map<String, byte[]> c = compile("componentMap.out.text = 'init'",
        "throw new com.uc4.be.gui.remote.CITGuiException('invalid')");
    String xml = form("", event("main", "init", "", c.get("S0")) + event("main", "apply", "", c.get("S1")));
    // A bare XmlReader leaves out empty, so the init code runs only when an XmlGuiPanel is built
    // from the same XML.
    assertEquals("", out(new XmlReader(xml, Locale.ENGLISH, false).getComponentNameMap()));
    XmlGuiPanel panel = new XmlGuiPanel("events", xml);
    assertEquals("init", out(names(panel)));
    try {
      // Collecting job data fires the apply event, and the CITGuiException thrown by S1 must reach
      // the caller with its message intact.
      Util.getXmlJobData(panel);
      fail();
    } catch (CITGuiException e) {
      assertEquals("invalid", e.getMessage());
    }
    // The running flag must be cleared even when apply code throws.
    assertNull(ThreadContext.getValue("APPLY_EVENTS_RUNNING"));
  }

  @Test
  public void itemKeyListSelectedAndListActionEvents() {
    // Each event appends its own letter to out, so the final text shows which events ran and in
    // what order.
    Map<String, byte[]> c = compile("componentMap.out.text += 'i'", "componentMap.out.text += 's'",
        "componentMap.out.text += 'a'");
    XmlGuiPanel panel = new XmlGuiPanel("events", form(
        "<component type='checkBox' name='check' text='c'/><component type='textField' name='filter'/>"
            + "<component type='list' name='names'/>",
        event("check", "item", "selected='true'", c.get("S0"))
            + "<event name='filter' type='key'><action function='filterlist' listComponent='names'/></event>"
            + event("names", "listSelected' itemSelected='true", "", c.get("S1"))
            + event("names", "action", "", c.get("S2"))));
    Map names = names(panel);
    JCheckBox check = (JCheckBox) names.get("check");
    check.doClick();
    check.doClick();
    // Two clicks select and then deselect; the single i shows the item code runs only on
    // selection, because of selected='true'.
    assertEquals("i", out(names));

    JList list = (JList) names.get("names");
    // The filter reads the full item list from this client property, which the test sets directly.
    list.putClientProperty("list", Arrays.asList("alpha", "beta", "albert"));
    JTextField filter = (JTextField) names.get("filter");
    filter.setText("al");
    // key events reach only a showing component: call its key listener as the window would
    for (KeyListener l : filter.getKeyListeners()) l.keyReleased(new KeyEvent(filter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_L, 'l'));
    // Filtering on "al" keeps alpha and albert in their original order, so albert ends up at index
    // 1.
    assertEquals(2, list.getModel().getSize());
    assertEquals("albert", list.getModel().getElementAt(1));

    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
    // A single-click release with nothing selected runs neither list event.
    assertEquals("i", out(names));
    list.setSelectedIndex(0);
    list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 2, false));
    // A double click on a selected item runs the listSelected code and then the action code, which
    // appends s and then a.
    assertEquals("isa", out(names));
  }

  @Test
  public void codeUsesJarClassesAndKeepsToItsRunMode() throws Exception {
    // The script is compiled together with Helper so that it resolves, but only Helper's bytes go
    // into the jar, so at run time the event class must find Helper through the form's jar
    // element.
    Map<String, byte[]> c = compile("class Helper { static String greet() { 'from jar' } }",
        "componentMap.out.text = Helper.greet()");
    XmlGuiPanel panel = new XmlGuiPanel("events", form("<component type='button' name='b' text='b'/>",
        "<jar name='helper.jar'>" + Base64.encode(jar("Helper.class", c.get("Helper"))) + "</jar>"
            + event("b", "action", "runMode='jobDefinitionMode'", c.get("S1"))));
    Map names = names(panel);
    panel.setRunMode(XmlGuiPanel.RUN_MODE_AGENT_MODE);
    ((AbstractButton) names.get("b")).doClick();
    // Agent mode skips an event restricted to jobDefinitionMode, so out stays empty.
    assertEquals("", out(names));
    panel.setRunMode(XmlGuiPanel.RUN_MODE_JOBDEF_MODE);
    ((AbstractButton) names.get("b")).doClick();
    assertEquals("from jar", out(names));
  }

  @Test
  public void embeddedClassesAreDefinedOnceAndUnknownNamesThrow() throws Exception {
    Map<String, String> classes = new HashMap<>();
    classes.put("Emb", Base64.encode(compile("class Emb {}").get("Emb")));
    // The loader receives a map from class name to Base64 bytes. assertSame shows that the second
    // loadClass returns the class already defined instead of defining it again.
    CITGuiClassLoader loader = new CITGuiClassLoader(null, classes, null);
    assertSame(loader.loadClass("Emb"), loader.loadClass("Emb"));
    assertThrows(ClassNotFoundException.class, () -> loader.loadClass("no.Such"));
  }

  @Test
  public void aSecondJarLoaderKeepsTheJarsOfTheFirst() throws Exception {
    // Gives this test its own home directory, so whatever the jar loaders write there does not
    // meet files from other tests.
    System.setProperty("user.home", Files.createTempDirectory("home").toString());
    Base64JarClassLoader first = new Base64JarClassLoader("A");
    first.addJar("A", "a.jar", Base64.encode(jar("a.txt", "a".getBytes())));
    new Base64JarClassLoader("B");
    // Creating loader B must not remove the jar that loader A added, so A can still find a.txt.
    assertNotNull(first.getResource("a.txt"));
    assertThrows(ClassNotFoundException.class, () -> first.loadClass("no.Such"));
  }

  @Test
  public void javahelpGivesAHelpButtonThatOpensTheHelpSet() throws Exception {
    // A complete helpset in memory: the Sample.hs title is later used to find the viewer window,
    // and map.jhm and toc.xml both point to top.html.
    byte[] help = jar("doc/Sample.hs", ("<helpset version=\"2.0\"><title>Sample Help</title><maps><homeID>top</homeID>"
            + "<mapref location=\"map.jhm\"/></maps><view><name>TOC</name><label>Contents</label>"
            + "<type>javax.help.TOCView</type><data>toc.xml</data></view></helpset>").getBytes(),
        "doc/map.jhm", "<map version=\"1.0\"><mapID target=\"top\" url=\"top.html\"/></map>".getBytes(),
        "doc/toc.xml", "<toc version=\"1.0\"><tocitem text=\"Start\" target=\"top\"/></toc>".getBytes(),
        "doc/top.html", "<html><body>Sample help page</body></html>".getBytes());
    XmlGuiPanel panel = new XmlGuiPanel("help", form("",
        "<javahelp locale='" + Locale.getDefault() + "'>" + Base64.encode(help) + "</javahelp>"));
    // The test expects the help button to be the first child of the panel's second component,
    // after the main form panel.
    JButton button = (JButton) ((JPanel) panel.getComponent(1)).getComponent(0);
    button.doClick();
    // Clicking writes exactly one file under .RA_Help in the temporary home, and its bytes must
    // equal the help jar.
    File[] jars = new File(System.getProperty("user.home"), ".RA_Help").listFiles();
    assertEquals(1, jars.length);
    assertArrayEquals(help, Files.readAllBytes(jars[0].toPath()));
    Frame shown = null;
    // The viewer is found by its helpset title among the showing frames and is disposed so that it
    // does not outlive the test.
    for (Frame f : Frame.getFrames()) {
      if (f.isShowing() && "Sample Help".equals(f.getTitle())) shown = f;
    }
    assertNotNull(shown);
    shown.dispose();
  }

  @Test
  public void helpWithoutABrokerIsReportedNotThrown() {
    // With GUI mode off, the failure is reported without a modal dialog. The test passes as long
    // as actionPerformed returns without throwing.
    ErrorMsg.setGuiMode(false);
    new HelpAction("top").actionPerformed(null);
  }

  @Test
  public void tableDataGoesIntoATableByOneFieldName() {
    DTable table = new DTable(new Vector(), new Vector(Arrays.asList("name")));
    // The TableData column "name" is matched to the table column of the same name, so its single
    // row lands at (0, 0).
    AbstractXmlListener.storeTableDataInTable(table, "name", new TableData(List.of(List.of("a")), new String[] {"name"}));
    assertEquals("a", table.getValueAt(0, 0));
  }
}
