/*
 * Builds a Swing panel from an XML GUI description through XmlReader and shows the result in a
 * scroll pane. If the description carries help data, it adds a help button that writes the Base64
 * help jar under the user's home and opens it with JavaHelp. It keeps its own message properties
 * and component prefix, and publishes them to ThreadContext when its internal frame is attached or
 * activated. When that frame closes, it clears by reflection the fields of the reader, its
 * handler, the panels and the components. Update and run modes are checked against fixed lists.
 */
package com.uc4.be.guibuilder.screen;

import com.uc4.be.gui.help.HelpAction;
import com.uc4.be.gui.listeners.IChanged;
import com.uc4.be.gui.util.AncestorAdapter;
import com.uc4.be.gui.util.Icons;
import com.uc4.be.guibuilder.main.Util;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.tools.Base64JarClassLoader;
import com.uc4.be.util.Base64;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.Msgs;
import com.uc4.be.util.ShowBuildInfo;
import com.uc4.be.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.JHelpContentViewer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * contains the GUI screen panel for Agents, SolutionParam and JobParam
 */
public class XmlGuiPanel extends JPanel implements IChanged {

  private boolean hasChanged; // boolean property to notify changes
  private String name;
  public static final String UPDATE_MODE_ADD = "add";
  public static final String UPDATE_MODE_MODIFY = "modify";
  private String updateMode;
  /**
   * setUpdateMode accepts only these two values, and rejects null because the list holds no null.
   */
  private static final List updateModes = Arrays.asList(new String[]{UPDATE_MODE_ADD, UPDATE_MODE_MODIFY});
  public static final String RUN_MODE_JOBDEF_MODE = "jobDefinitionMode";
  public static final String RUN_MODE_BACKLOG_MODE = "backlogMode";
  public static final String RUN_MODE_AGENT_MODE = "agentMode";
  private String runMode; // jobdefinitionmode / agentmode / backlogmode
  /**
   * setRunMode accepts only these three values.
   */
  private static final List runModes = Arrays.asList(new String[]{RUN_MODE_JOBDEF_MODE, RUN_MODE_AGENT_MODE, RUN_MODE_BACKLOG_MODE});
  /**
   * Created once by activate; when the internal frame closes, clearing this panel's fields sets it
   * back to null.
   */
  public XmlReader xmlReader;
  private String xml;
  /**
   * Component name from the reader, published as CURRENT_CIT_PREFIX while this panel's frame is
   * selected.
   */
  private String msgPrefix;  
  private Properties messageProperties;
  private JPanel helpPanel;
  private boolean helpPanelDisabled = false;

  /**
   * Counter shared by all instances, so every written help jar gets a distinct number; helpFileCnt
   * keeps this instance's number so the URL built in displayHelpInit names the same file.
   */
  private static int helpFileStaticCnt = 0;
  private int helpFileCnt;
  /**
   * Built on the first help display and reused on later ones.
   */
  private HelpBroker helpBroker;
  private HelpSet helpSet;

  static {
    // Runs when the class loads: deletes the entries directly inside the help directory, removing
    // jars written in earlier runs. listFiles returns null when the directory is missing, and
    // File.delete does nothing on a non-empty subdirectory.
    String userHelpDir = System.getProperty("user.home")+ File.separator + ".RA_Help";
    File f = new File(userHelpDir);
    File[] files = f.listFiles();
    if (files != null) {
      for (int i=0; i < files.length; i++) {
        files[i].delete();
      }
    }
  }

  /**
   * XmlGuiPanel built from the given xml gui description
   * @param name panel name
   * @param xml xml gui description
   */
  public XmlGuiPanel(String name, String xml) {
    try {
      // A missing build-info resource is only logged and does not stop construction.
      DBG.msg(this, "RA Framework " + ShowBuildInfo.getInfo("/RA_version.txt"));
    } catch (IOException ex) {
      DBG.msg(this, ex.toString());
    }
    this.name = name;
    this.xml = xml;
    // The thread's MESSAGE_PROPERTIES become defaults of a new Properties object. Lookups fall
    // through to them, while entries put later, such as MAIN_GUI_COMPONENT, stay local to this
    // panel.
    messageProperties = new Properties((Properties)ThreadContext.getValue("MESSAGE_PROPERTIES"));
    if (messageProperties==null)
      throw new IllegalArgumentException("ThreadContext.MESSAGE_PROPERTIES is null");
    // Drops own entries whose value StringUtil.stringOf turns into null; the defaults are not part
    // of keySet and are left alone.
    Iterator iter = messageProperties.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      if (StringUtil.stringOf(messageProperties.get(key))==null) {
        iter.remove();
      }
    }
    // The GUI is built at construction; a failure is reported inside activate and leaves the panel
    // without content instead of throwing.
    activate();
    // Waits for the panel to be placed in a hierarchy; theParent records the nearest
    // JInternalFrame, or else the nearest Window.
    addAncestorListener(new AncestorAdapter() {
      Object theParent = null;
      
      public void ancestorAdded(AncestorEvent event) {
        JInternalFrame frame = (JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, XmlGuiPanel.this);
        if (frame!=null) {
          theParent = frame;
        } else {
          Window window = (Window)SwingUtilities.getAncestorOfClass(Window.class, XmlGuiPanel.this);
          theParent = window;
        }
        // Only an internal frame gets the frame listener, and the ancestor listener removes itself
        // so this happens once; inside a plain window the listener stays and runs again on every
        // ancestorAdded.
        if (frame!=null) {
          removeAncestorListener(this);
          DBG.msg(this, "ancestorAdded");
          ThreadContext.setValue("MESSAGE_PROPERTIES", messageProperties);
          frame.addInternalFrameListener(new InternalFrameAdapter() {
            // Cleanup runs only on the event dispatch thread and only if Util.getDataComponents
            // finds a "main" component. It then drops the jar class-loader properties, removes all
            // children, clears references and removes MESSAGE_PROPERTIES from ThreadContext.
            public void internalFrameClosed(InternalFrameEvent e) {
              if (!SwingUtilities.isEventDispatchThread()) {
                DBG.msg(this, "internalFrameClosed: not Event Dispatch Thread");
                return;
              }
              DBG.msg(this, "internalFrameClosed");
              Map compMap = Util.getDataComponents(XmlGuiPanel.this);
              JComponent main = (JComponent)compMap.get("main");
              if (main==null) {
                return;
              }
              main.putClientProperty(Base64JarClassLoader.INSTANCE, null);
              main.putClientProperty(Base64JarClassLoader.JAR_MAP, null);
              XmlGuiPanel.this.removeAll();
              setAllRAGuiComponentsToNull(compMap);
              ThreadContext.removeAll("MESSAGE_PROPERTIES");
            }
            // ThreadContext is shared, so whichever frame was activated last decides which
            // messages and prefix the Msgs lookups use.
            public void internalFrameActivated(InternalFrameEvent e) {
              ThreadContext.setValue("MESSAGE_PROPERTIES", messageProperties);
              ThreadContext.setValue("CURRENT_CIT_PREFIX", msgPrefix);
            }
          });
          // A frame that is already selected sends no activation event, so its values are
          // published here.
          if (frame.isSelected()) {
            ThreadContext.setValue("MESSAGE_PROPERTIES", messageProperties);
            ThreadContext.setValue("CURRENT_CIT_PREFIX", msgPrefix);
          }
        }
      }
    });
  }

  // releases the references held by the panel, its reader, handler and components
  // so that they can be garbage collected
  private void setAllRAGuiComponentsToNull(Map compMap) {
    // The cleanup runs inside one try block; any exception, for example from a missing field, is
    // logged and skips the rest.
    try {
      // getField sees only public fields, so this works only while handler is public on the
      // reader's class.
      Field field = xmlReader.getClass().getField("handler"); // access member handler
      try {
        field.setAccessible(true);
      } catch (Exception ex) {
        DBG.msg(this, "setAllRAGuiComponentsToNull: "+ex);
      }
      XmlHandler handler = (XmlHandler)field.get(xmlReader);
      List xmlPanelList = handler.getXmlPanelList();
      for (int i=0; i<xmlPanelList.size(); i++) {
        Object obj = xmlPanelList.get(i);
        setObjectToNullDeep(obj);
      }
      // Client properties set in activate, plus the connection references, are nulled on this
      // panel.
      String[] cpNames = new String[] {
          "AGENT_CONNECTION_REF",
          "CLIENT_CONNECTION_REF",
          "MESSAGE_PROPERTIES",
          "xmlReader",
          "showGeneralJobPanel",
          "runType",
          "componentName",
          "changedMessage",
          "addedMessage",
          "validateAlwaysBeforeApply"
      };
      for (String cpName : cpNames) {
        getClientProperty(cpName);
        putClientProperty(cpName, null);
      }
      // The handler is cleared first; reader.cleanUp runs before the reader's own fields are
      // nulled; the panel is cleared next, and then every component from compMap, which was
      // fetched before any clearing.
      setObjectToNullDeep(handler);
      xmlReader.cleanUp();
      setObjectToNullDeep(xmlReader);
      setObjectToNullDeep(this);
      if (compMap!=null) {
        Iterator it = compMap.values().iterator();
        while (it.hasNext()) {
          Object obj = it.next();
          setObjectToNullDeep(obj);
        }
      }
    } catch (Exception fex) {
      DBG.msg(this, "setAllRAGuiComponentsToNull: "+fex);
    }
  }

  /**
   * Goes only one level down and does not recurse. First it visits public fields, including
   * inherited ones, then every field declared by the runtime class. Private fields of superclasses
   * are never reached. A public field declared in the class itself is visited twice, and the
   * second visit finds it already null. A failure on one field is logged and the loop moves on.
   */
  public static void setObjectToNullDeep(Object obj) {
    if (obj==null) {
      return;
    }
    Field[] flds = obj.getClass().getFields();
    for (int i=0; i<flds.length; i++) {
      try {
        setFieldToNull(obj, flds[i]);
      } catch (Exception ex) {
        DBG.msg(XmlGuiPanel.class, "setObjectToNullDeep: "+flds[i].getName()+' '+ex);
      }
    }
    flds = obj.getClass().getDeclaredFields();
    for (int i=0; i<flds.length; i++) {
      try {
        setFieldToNull(obj, flds[i]);
      } catch (Exception ex) {
        DBG.msg(XmlGuiPanel.class, "setObjectToNullDeep: "+flds[i].getName()+' '+ex);
      }
    }
  }

  private static void setFieldToNull(Object object, Field field) {
    if (object==null || field==null) {
      return;
    }
    // Primitive and static fields keep their values. Any other field is handled in three steps: a
    // Soft or WeakReference is cleared, a Map or List is emptied, and then the field is set to
    // null.
    Class<?> type = field.getType();
    if (type.isPrimitive() || Modifier.isStatic(field.getModifiers())) {
      // primitive and static fields are left untouched
      return;
    }
    try {
      // If access cannot be granted, the later get and set calls fail one by one and are logged.
      field.setAccessible(true);
    } catch (Exception ex) {
      DBG.msg(XmlGuiPanel.class, "setFieldToNull: setAccessible "+object.getClass().getName()+' '+field.getName()+' '+type.getName()+' '+ex);
    }
    try {
      if (type!=null && (type.equals(SoftReference.class) || type.equals(WeakReference.class))) {
        Reference ref = (Reference)field.get(object);
        if (ref!=null) {
          ref.clear();
        }
      }
    } catch (Exception ex) {
      DBG.msg(XmlGuiPanel.class, "setFieldToNull: Soft/Weak Refs "+object.getClass().getName()+' '+field.getName()+' '+type.getName()+' '+ex);
    }    
    try {
      // The check tests the declared type. A field declared Map or Object passes, but one declared
      // HashMap does not, because HashMap.isAssignableFrom(Map) is false, so such a field is only
      // nulled. An Object field holding a non-Map fails the cast, is logged, and is still nulled
      // below. Emptying a map also empties it for every other holder.
      if (type.isAssignableFrom(Map.class)) {
        Map map = (Map)field.get(object);
        if (map!=null) {
          DBG.msg(XmlGuiPanel.class, "setFieldToNull: Maps "+object.getClass().getName()+' '+field.getName()+' '+type.getName());
          map.clear();
        }
      } if (type.isAssignableFrom(List.class)) {
        List list = (List)field.get(object);
        if (list!=null) {
          DBG.msg(XmlGuiPanel.class, "setFieldToNull: List "+object.getClass().getName()+' '+field.getName()+' '+type.getName());
          list.clear();
        }
      }      
    } catch (Exception ex) {
      DBG.msg(XmlGuiPanel.class, "setFieldToNull: Maps/Lists "+object.getClass().getName()+' '+field.getName()+' '+type.getName()+' '+ex);
    }
    try {
      // Fails for final fields, and that failure is only logged.
      field.set(object, null);
    } catch (Exception ex) {
      DBG.msg(XmlGuiPanel.class, "setFieldToNull: value "+object.getClass().getName()+' '+field.getName()+' '+type.getName()+' '+ex);
    }
  }
  /**
   * see {@link IChanged#setChanged}
   */
  public void setChanged(boolean b) {
    hasChanged = b;
  }

  /**
   * Needs a reader from activate; before that, or after frame cleanup, xmlReader is null.
   */
  public String getRemoteCode() {
    return xmlReader.getRemoteCode();
  }

  /**
   * see {@link IChanged#hasChanged}
   */
  public boolean hasChanged() {
    return hasChanged;
  }

  /**
   * see {@link IChanged#getName}
   * @return xmlpanel name
   */
  public String getName() {
    return name;
  }

  public String getUpdateMode() {
    return updateMode;
  }

  /**
   * Example: "delete" throws IllegalArgumentException with the message "Value for setUpdateMode
   * must be [add, modify]".
   */
  public void setUpdateMode(String mode) {
    if (!updateModes.contains(mode)) {
      throw new IllegalArgumentException("Value for setUpdateMode must be " + updateModes);
    }
    updateMode = mode;
  }

  public void setRunMode(String mode) {
    if (!runModes.contains(mode)) {
      throw new IllegalArgumentException("Value for setRunMode must be "+runModes);
    }
    runMode = mode;
  }

  public String getRunMode() {
    return runMode;
  }


  /**
   * @return xmlpanel's worker JComponent
   */
  public JComponent getXmlComponent() {
    JComponent xmlComponent = null;
    if (xmlReader != null) {
      xmlComponent = xmlReader.getComponent();
    }
    return xmlComponent;
  }

  /**
   * Always reports success; no fields are checked.
   */
  public boolean validateFields() {
    return true;
  }

  /**
   * call this to read xml gui panel into memory
   */
  public boolean activate(){
    // Does its work only while xmlReader is null, so a repeated call returns true without
    // rebuilding. The prefix is cleared before the reader parses the XML.
    boolean success = true;
    try {
      if (xmlReader == null) {      
        ThreadContext.setValue("CURRENT_CIT_PREFIX", ""); 
        xmlReader = new XmlReader(xml, Locale.getDefault(), true);
        msgPrefix = StringUtil.stringFor(xmlReader.getComponentName());
        JComponent mainPanel = xmlReader.getComponent();
        this.setLayout(new BorderLayout(5,5));
        this.add(new JScrollPane(mainPanel), BorderLayout.CENTER);

        // Stored only in this panel's own properties and not in the shared defaults.
        messageProperties.put("MAIN_GUI_COMPONENT", mainPanel);
        
        // Registers the panel under "AgentPanel" in the reader's component map so that XML actions
        // can reach it.
        xmlReader.getComponentNameMap().put("AgentPanel", this);
        putClientProperty("showGeneralJobPanel", xmlReader.getShowGeneralJobPanelAttribute());
        putClientProperty("runType", mainPanel.getClientProperty("runType"));
        putClientProperty("componentName", mainPanel.getClientProperty("componentName"));
        putClientProperty("xmlReader", xmlReader);
        putClientProperty("changedMessage", mainPanel.getClientProperty("changedMessage"));
        // The main panel stores this under "addMessage", and it is republished here as
        // "addedMessage".
        putClientProperty("addedMessage", mainPanel.getClientProperty("addMessage"));
        putClientProperty("validateAlwaysBeforeApply", mainPanel.getClientProperty("validateAlwaysBeforeApply"));

        // The help panel is built only if help was not disabled before this call and the reader
        // has help data.
        if (!helpPanelDisabled && xmlReader.getJavaHelpData() != null) { // we have got help data
          helpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
          JButton helpButton = new JButton("Solution Help");
          helpButton.setIcon(Icons.getIcon("help"));

          // Msgs resolves through this panel's properties. A result equal to its key counts as not
          // found. If both spellings resolve, the capitalized one sets the final label.
          if (messageProperties != null) {
            ThreadContext.setValue("MESSAGE_PROPERTIES", messageProperties);
            String helpTxt = Msgs.get("Solution help_s");
            if (helpTxt != null && !helpTxt.equals("Solution help_s")) {
              helpButton.setText(helpTxt);
            }
            helpTxt = Msgs.get("Solution Help_s");
            if (helpTxt != null && !helpTxt.equals("Solution Help_s")) {
              helpButton.setText(helpTxt);
            }
          }
          helpPanel.add(helpButton);
          setupHelpButton(helpButton);
          add(helpPanel, BorderLayout.SOUTH);
        }
      }
    } catch (Exception ex) {
      // Errors are reported and turned into a false result.
      ErrorMsg.msg(Errno.INTERNAL, ex, name);
      success = false;
    }
    return success;
  }

  public XmlReader getXmlReader() {
    return xmlReader;
  }

  /**
   * Disabling after activate removes the existing help panel and lays out again; passing false
   * later does not add it back.
   */
  public void setHelpPanelDisabled(boolean answer) {
    helpPanelDisabled = answer;
    if (helpPanel != null) {
      remove(helpPanel);
      invalidate();
      validate();
      repaint();
    }
  }

  /**
   * displayHelpInit reports its own errors, so this catch sees only exceptions that escape it.
   */
  public void displayHelp() {
    try {
      displayHelpInit();
    }
    catch (Exception e) {
      ErrorMsg.msg(Errno.INTERNAL, e, "Unable to write help jarfile.");
    }
  }

  private void setupHelpButton(JButton hButton) {
    hButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        displayHelp();

        // help presets
        JHelpContentViewer helpViewer = getHelpContentViewer();
        if (helpViewer != null) {
          helpViewer.setBackground(Color.white);
        }
      }
    });
  }

  /**
   * On the first call, decodes the help data, writes the jar, builds a URL from helpFileCnt that
   * points at that file, and creates the broker with the enclosing JFrame, which is null if there
   * is none. Later calls only show the same broker again.
   */
  private void displayHelpInit() {
    ClassLoader cl = null;
    try {
      if (helpBroker == null) {
        String hContent = xmlReader.getJavaHelpData();
        // write help jar in file
        String userHelpPath = System.getProperty("user.home") + File.separator + ".RA_Help";
        String hsFile = writeHelpFile(userHelpPath, Base64.decode64(hContent));

        // define new URL Loader
        URL helpUrl = new URL("file:///" + userHelpPath + File.separator + "help" + helpFileCnt + ".jar");

        // get jframe parent
        JFrame f = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this);
        helpBroker = HelpAction.createBroker(hsFile, helpUrl, f);
      }
      helpBroker.setDisplayed(true);
    }
    catch (Exception ee) {
      ErrorMsg.msg(Errno.INTERNAL, ee);
    }
  }

  private String writeHelpFile(String path, byte[] jarbytes) throws IOException {
    // Example: the first jar written in the JVM is help0.jar and the second is help1.jar,
    // whichever panel writes it.
    helpFileCnt = helpFileStaticCnt++;
    // The mkdir result is ignored because the directory may already exist.
    new File(path).mkdir();
    String helpFile = path+File.separator+"help"+helpFileCnt+".jar";
    FileOutputStream fout = new FileOutputStream(helpFile);
    fout.write(jarbytes);
    fout.close();

    // get help set name from jar file
    ZipFile zip = new ZipFile(helpFile);
    Enumeration en = zip.entries();
    String hsFile=null;
    while(en.hasMoreElements()){
      ZipEntry entry = (ZipEntry) en.nextElement();
      if(entry.getName().endsWith(".hs")){
        hsFile = entry.getName();
        break;
      }
    }
    zip.close();
    return hsFile;
  }

  private JHelpContentViewer getHelpContentViewer() {
    // The help window is a showing JFrame whose title equals the help set's title; a viewer is
    // returned only if the search finds exactly one.
    Frame[] frames = Frame.getFrames();
    for (Frame w : frames) {
      if (w.isShowing() && w instanceof JFrame && helpBroker != null) {
        JFrame helpFrame = (JFrame) w;
        if (helpFrame.getTitle().equals(helpBroker.getHelpSet().getTitle())) {
          List<Component> components;
          components = searchForChildComponent(helpFrame, JHelpContentViewer.class);
          if (components.size() == 1) {
            return (JHelpContentViewer) components.get(0);
          }
        }
      }
    }
    return null;
  }

  /**
   * Depth-first search: a direct child match ends the scan of that container. Matches already
   * collected from earlier sibling subtrees stay in the list, so it can hold more than one.
   */
  private List<Component> searchForChildComponent(Container parent, Class<?> searchForClass) {
    List<Component> components = new ArrayList<Component>();
    for (Component component : parent.getComponents()) {
      if (searchForClass.isAssignableFrom(component.getClass())) {
        components.add(component);
        return components;
      }
      if (component instanceof Container) {
        components.addAll(searchForChildComponent((Container) component, searchForClass));
      }
    }
    return components;
  }
  
  protected void finalize() throws Throwable {
    DBG.msg(this, "finalize: "+name);
    super.finalize();
  }
  
}
