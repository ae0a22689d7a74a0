package com.uc4.be.guibuilder.screen;

import com.uc4.be.data.TableData;
import com.uc4.be.gui.remote.CITGuiException;
import com.uc4.be.gui.remote.IAgentConnection;
import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.gui.widgets.table.DTableModel;
import com.uc4.be.guibuilder.main.Util;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.tools.Base64JarClassLoader;
import com.uc4.be.tools.CITGuiClassLoader;
import com.uc4.be.util.Base64;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.xml.XmlUtil;

import groovy.lang.Binding;
import groovy.lang.Script;

import java.awt.AWTEvent;
import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.xml.sax.Attributes;

/**
 * Captures XML Events and keeps the list of Action objects
 * executes the event listener code.
 *
 */
public class AbstractXmlListener implements EventListener {
    private Map jobData;
    private Map jobXmlData;
    private Map agentXmlData;
    private List stepsList;

    private Map loginMap;
    private Map componentNameMap;

    protected String source;
    private List actionsList = new ArrayList();

    private boolean stopProcessingActions = false;

    public AbstractXmlListener(Map componentNameMap, String source) {
        this.componentNameMap = componentNameMap;
        this.source = source;
    }

    public void setJobData(Map jobData) {}

    public Map getJobData() {
        return jobData;
    }

    /**
     * Add an action from the XML attribute list
     *
     * @param attr XML attribute list
     * @return Action represented as Map
     */
    public Map addAction(org.xml.sax.Attributes attr) {
        Map map = XmlUtil.createMapFromAttributes(attr);
        // Records which component the action came from.
        map.put("eventSource", source);
        actionsList.add(map);
        return map;
    }

    /**
     * Copy all entries of the class map into the action map.
     *
     * @param classMap Class Map
     * @param actionMap Action Map
     */
    public void addClasses(Map classMap, Map actionMap) {
        actionMap.putAll(classMap);
    }

    /**
     * Functions have flag to tell remaining listener function to not process anymore
     * @param actions true if no more listeners should be processed
     */
    public void setStopProcessingActions(boolean actions) {
        stopProcessingActions = actions;
    }

    /**
     * Returns if no more listeners should be processed. Is set by a previous listener by the setStopProcessActions
     * @return if no more listeners should be processed
     */
    public boolean isStopProcessingActions() {
        return stopProcessingActions;
    }

    /**
     * Attach the put-data attributes to the last added action.
     * @param attr XML attribute list
     */
    public void setPutData(org.xml.sax.Attributes attr) {
        // Must follow addAction. With no action added yet, get(-1) throws.
        Map actionMap = (Map) actionsList.get(actionsList.size()-1);
        // doExecuteMethod reads this entry back under the same key.
        actionMap.put("putdata-12345", XmlUtil.createMapFromAttributes(attr));
    }

    /**
     * Returns component name map. Contains name and object instance.
     * @return component name map
     */
    public Map getComponentNameMap() {
        return componentNameMap;
    }

    /**
     * Returns the captured action list build by XML
     *
     * @return list of actions, each represented as Map
     */
    public List getActionList() {
        return actionsList;
    }

    public void processCommonAction(AWTEvent evt, Map attr) throws CITGuiException {
        XmlGuiPanel agentPanel = (XmlGuiPanel) getComponentNameMap().get("AgentPanel");
        // Actions bound to another run mode or add/update mode are skipped.
        if (!shouldRunBasedOnContext(agentPanel, attr))
            return;

        if ("executeGroovyCode".equals(attr.get("function"))) {
            try {
                runGroovyCode(evt, attr);
            } catch (Throwable e) {
                // In the APPLY_EVENTS_RUNNING context a CITGuiException is passed on to the caller.
                if(ThreadContext.getValue("APPLY_EVENTS_RUNNING") == Boolean.TRUE && e instanceof CITGuiException) {
                    throw (CITGuiException)e;
                }else {
                    ErrorMsg.processException(e, (String) attr.get("modifiedGroovyCode"),
                            (java.awt.Component) ((Properties) ThreadContext.getValue("MESSAGE_PROPERTIES")).get("MAIN_GUI_COMPONENT"));
                }
            }
        }
    }

    private Class actionClass = null;
    private Object instance = null;
    private List arguments = null;
    private CITGuiClassLoader loader;
    private CITGuiClassLoader agentConnectionLoader;
    private Object agentConnectionRef;
    private Object clientConnectionRef;
    private java.util.Map heapVar;

    /**
     * Shared by all listeners. A Hashtable rejects null keys and values.
     */
    private static Map classLoaderCache = new Hashtable();

    private void runGroovyCode(AWTEvent evt, Map attr) {
        try {
            // The class, instance and argument list are built only on the first call. Later events
            // reuse the same instance, so fields set by the script persist between events.
            if (actionClass == null) {
                String stringClassByteCode = (String) attr.get("GuiEventClass");

                if(stringClassByteCode == null) {
                    ErrorMsg.msg(Errno.INTERNAL, new RuntimeException(), "GuiEventClass not found");
                }

                byte classByteCode[] = Base64.decode64(stringClassByteCode);
                JComponent main = (JComponent) getComponentNameMap().get("main");

                String technicalName = (String) main.getClientProperty("technicalName");
                // The key joins the technical name and the byte-code length, e.g. "JOB" and 1234
                // give "JOB1234". The loaded class is looked up under "class" plus the same key.
                String loaderKey = technicalName + classByteCode.length;
                if (classLoaderCache.containsKey(loaderKey)) {

                    loader = (CITGuiClassLoader) classLoaderCache.get(loaderKey);
                    actionClass = (Class) classLoaderCache.get("class" + loaderKey);
                    DBG.msg(this,"cached "+loader+' '+technicalName);
                }
                else {
                    loader = new CITGuiClassLoader(main,attr,(java.util.Map) main.getClientProperty(Base64JarClassLoader.JAR_MAP));
                    actionClass = loader.loadClass(classByteCode,0,classByteCode.length);
                    DBG.msg(this,"new "+loader+' '+technicalName);
                }

                this.instance = actionClass.newInstance();

                Component comp = (Component) componentNameMap.get(source);
                JComponent mainComp = (JComponent) componentNameMap.get("main");

                XmlGuiPanel xmlPanel = (XmlGuiPanel) SwingUtilities.getAncestorOfClass(XmlGuiPanel.class, comp);

                // heapVar is stored on the main component, so every listener under that component
                // shares one map.
                if (mainComp != null && mainComp.getClientProperty("heapVar") == null) {
                    heapVar = new HashMap();
                    mainComp.putClientProperty("heapVar", heapVar);
                } else {
                    heapVar = (java.util.Map) mainComp.getClientProperty("heapVar");
                }

                // Collect the components, sorted by their names, as an argument list
                Iterator it = getComponentNameMap().keySet().iterator();
                arguments = new ArrayList();
                while (it.hasNext()) {
                    String key = (String) it.next();

                    if (key != null && !key.equals("null") && !key.equals("AgentPanel")) {
                        arguments.add(key);
                    }
                }

                // Names are sorted first and then replaced in place by their components. The
                // argument positions follow the alphabetical name order, e.g. names b, a give
                // [component a, component b].
                Collections.sort(arguments);
                for (int i = 0; i < arguments.size(); i++) {
                    String key = (String) arguments.get(i);
                    if (key != null && !key.equals("AgentPanel")) {
                        arguments.set(i, getComponentNameMap().get(key));
                    }
                }

                IAgentConnection agentConnection = null;
                if (xmlPanel != null) {
                    agentConnection = (IAgentConnection) xmlPanel.getClientProperty("AGENT_CONNECTION_REF");
                    DBG.msg(this, "runGroovyCode: agentConnection: " + agentConnection);
                    DBG.msg(this, "runGroovyCode: AgentConnectionImpl: " + attr.get("AgentConnectionImpl"));

                    // START - Remoting
                    if(agentConnection != null && attr.get("AgentConnectionImpl") != null) {
                        Object remoteConnection = createRemoteConnectionClass(agentConnection, xmlPanel.getRemoteCode(), attr);
                        arguments.add(remoteConnection);

                        agentConnectionRef = remoteConnection;
                    }
                    // END - Remoting

                    clientConnectionRef = xmlPanel.getClientProperty("CLIENT_CONNECTION_REF");
                } else {
                    // Without a panel, a placeholder object takes the connection slot before
                    // heapVar.
                    arguments.add(new Object());
                }
                arguments.add(mainComp.getClientProperty("heapVar"));
            }

            // Built fresh on every event. The connection entries stay null when they were never
            // set.
            Map argMap = new HashMap();
            argMap.putAll(componentNameMap);
            argMap.put("heapVar", heapVar);
            argMap.put("agentConnection", agentConnectionRef);
            argMap.put("clientConnection", clientConnectionRef);

            ThreadContext.setValue("GUI_CODE", attr.get("modifiedGroovyCode"));

            Method uc4Invoke = null;
            try {
                // A missing UC4Invoke method is not an error; it selects the Script path below.
                uc4Invoke = actionClass.getMethod("UC4Invoke", new Class[]{java.util.Map.class});
            } catch (NoSuchMethodException e) {

            }

            try {
                if (uc4Invoke != null) { // Script implements UC4Invoke
                    // Invoke UC4Invoke Method
                    uc4Invoke.invoke(instance, argMap);
                } else { // Script is regular Groovy class
                    // Bind the component map as "componentMap" and run the script
                    Map map = new HashMap();
                    map.put("componentMap", argMap);

                    Binding binding = new Binding(map);
                    // Without UC4Invoke the loaded class must be a groovy Script. Otherwise the
                    // cast fails and the error is shown below.
                    Script script = (Script) this.instance;
                    script.setBinding(binding);
                    script.run();
                }
            } catch (Throwable throwable) {
                // In the APPLY_EVENTS_RUNNING context a CITGuiException, also as cause,
                // is passed on to the caller.
                if(ThreadContext.getValue("APPLY_EVENTS_RUNNING") == Boolean.TRUE) {
                    // Method.invoke wraps exceptions from UC4Invoke in an
                    // InvocationTargetException. The cause is therefore checked too, so a
                    // CITGuiException thrown by the script still reaches the caller.
                    if(throwable instanceof CITGuiException) {
                        throw (CITGuiException)throwable;
                    }
                    if(throwable.getCause() instanceof CITGuiException) {
                        throw (CITGuiException) throwable.getCause();                        
                    }
                }
                
                com.uc4.be.util.ErrorMsg.showErrorMessage("Uncaught exception", throwable);
            }
        } catch (CITGuiException e) {
            throw e;
        } catch (Exception e) {
            com.uc4.be.util.ErrorMsg.showErrorMessage("Uncaught exception", e);
        }
    }

    /**
     * Creates an instance of the AgentConnectionImpl class, loaded by the event class loader,
     * that wraps the given agent connection.
     *
     * @param agentConnection - interface object for the agent connection
     * @param code - remote code of the panel
     * @param attr - action attributes
     * @return the AgentConnectionImpl instance
     */
    private Object createRemoteConnectionClass(IAgentConnection agentConnection, String code, Map attr) throws Exception {

            Class clazz = loader.loadClass("AgentConnectionImpl");
            Constructor constructor = clazz.getConstructor(new Class[]{IAgentConnection.class});

            return constructor.newInstance(new Object[]{agentConnection});
    }

    public boolean shouldRunBasedOnContext(XmlGuiPanel agentPanel, Map attr) {
        // An action without mode constraints always runs, and so does any action when there is no
        // agent panel.
        if (attr.get("runMode") == null && attr.get("addOrUpdate") == null) return true;

        if (agentPanel == null) {
            return true;
        } else {
            String runMode = (String) attr.get("runMode");
            // When current mode != set of mode of configuring the event, then return
            if (runMode != null && !runMode.equals(agentPanel.getRunMode())) return false;

            String updateMode = (String) attr.get("addOrUpdate");
            // When current mode != set of mode of configuring the event, then return
            if (updateMode != null && !updateMode.equals(agentPanel.getUpdateMode())) return false;
        }
        return true;
    }

    public static Object doExecuteMethod(Map attr, Map componentNameMap, Map jobData) {
        String serviceName = (String) attr.get("serviceName");
        // Precedence of the service name: SO_OPERATOR from jobData when jobData is given.
        // Otherwise the serviceName attribute, falling back to the AgentPanel name.
        if (serviceName == null && jobData == null) {
            XmlGuiPanel agentPanel = (XmlGuiPanel) componentNameMap.get("AgentPanel");
            if (agentPanel != null) serviceName = agentPanel.getName();
        }
        if (jobData != null) {
            serviceName = (String) jobData.get("SO_OPERATOR");
        }
        String methodName = (String) attr.get("method");

        // Each entry is a map describing one argument, in call order.
        java.util.List argsList = (java.util.List) attr.get("arguments-12345");
        Map putDataMap = (Map) attr.get("putdata-12345");

        Object[] args = new Object[0];
        if (argsList != null) {
            args = new Object[argsList.size()];

            for (int i = 0; i < args.length; i++) {
                Map arg = (Map) argsList.get(i);
                String argString = null;

                if (arg.containsKey("sourceComponent")) {
                    JComponent sourceComp = (JComponent) componentNameMap.get(arg.get("sourceComponent"));

                    if (sourceComp instanceof com.uc4.be.gui.widgets.table.DTable) {
                        args[i] = createArgFromTable((com.uc4.be.gui.widgets.table.DTable) sourceComp);
                        // A table source becomes a list of row maps and skips the prepend, append
                        // and type conversion.
                        continue;
                    } else {
                        argString = Util.getStringValueFromComponent(sourceComp);
                    }
                } else {
                    argString = (String) arg.get("value");
                    if (argString != null && argString.length() > 0 && argString.charAt(0) == '$' && jobData != null && jobData.get(argString.substring(1)) != null) {
                        // A value starting with $ is looked up in the job data by the name after the $;
                        // e.g. $OSTYPE will be changed to the value of OSTYPE (UNIX, WINDOWS) in the current Job
                        argString = jobData.get(argString.substring(1)).toString();
                    }
                }
                // A null value becomes the text "null" here. E.g. value "x", prepend "<" and
                // append ">" give "<x>".
                argString = argString + (arg.containsKey("appendString") ? arg.get("appendString") : "");
                argString = (arg.containsKey("prependString") ? arg.get("prependString") : "") + argString;
                args[i] = Util.convertStringToTypeObject(argString, (String) arg.get("argType"));
            }
        }
        Object returnData = null;
        if (putDataMap != null) {
            JComponent destComponent = (JComponent) componentNameMap.get(putDataMap.get("destinationComponent"));
            if (returnData instanceof TableData) {
                TableData data = (TableData) returnData;
                String fieldToStore = (String) putDataMap.get("fieldNameToStore");

                if (!(destComponent instanceof DTable)) {
                    Util.storeTableDataInComponent(destComponent, fieldToStore, data);
                } else {
                    // Table to table
                    storeTableDataInTable((DTable) destComponent, fieldToStore, data);
                }
            } else if (returnData != null) {
                Util.setStringValueForComponent(destComponent, returnData.toString());
            }
        }
        return returnData;
    }

    private static java.util.List createArgFromTable(DTable table) {
        DTableModel model = (DTableModel)table.getModel();

        java.util.List argList = new ArrayList();

        for (int i = 0; i < model.getDataVector().size(); i++) {
            argList.add(Util.createMapFromDTableRow(model.getRow(i), model));
        }
        return argList;
    }

    /**
     * Store TableData row into the table
     *
     * @param table table to store data
     * @param fields list of fields to add
     * @param data data to store into table (TableData object)
     */
    public static void storeTableDataInTable(com.uc4.be.gui.widgets.table.DTable table, String fields, TableData data) {
        List rows = new ArrayList();

        Map dataMap = null;
        List columns = new ArrayList();

        // Columns are the comma-separated names of the field list; a single name gives one column.
        if (fields.length() > 0) {
            for (java.util.StringTokenizer tk = new java.util.StringTokenizer(fields, ","); tk.hasMoreTokens();) {
                columns.add(tk.nextToken());
            }
        }
        int sz = data.size();
        int colSz = columns.size();
        for (int i = 0; i < sz; i++) {
            dataMap = new HashMap();
            for (int j = 0; j < colSz; j++) {
                String col = (String) columns.get(j);
                dataMap.put(col, data.getStringAt(i, col));
            }
            rows.add(dataMap);
        }

        java.util.Vector newRows = new java.util.Vector();
        for (int i = 0, n = rows.size(); i < n; i++) {
            newRows.add(Util.createDTableVectorFromMap(table.getDModel(), (Map) rows.get(i)));
        }

        // Replaces all rows of the table rather than appending to them.
        table.getDModel().setData(newRows);
    }

    public void cleanUp() {
        DBG.msg(this, "cleanUp");

        // Loaders are cleaned while the fields still refer to them, before they are set to null.
        if (loader != null) {
            loader.cleanUp();
        }
        if (agentConnectionLoader != null) {
            agentConnectionLoader.cleanUp();
        }

        XmlGuiPanel.setObjectToNullDeep(this);
    }
}
