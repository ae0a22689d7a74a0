/*
 * Builds a Swing form from a SAX stream of GUI-description XML. startElement creates containers,
 * components, radio buttons, event listeners and text buffers, and endElement completes them.
 * Containers are pushed on componentStack and attached to their parent when their end tag pops
 * them. Plain components are added at once to currentContainer through addLayoutComponent, which
 * turns per-element attributes into constraints for the parent's layout manager. Names and unique
 * ids go into maps shared with the XmlReader. Character data is routed by flags into jar, help or
 * script-class buffers.
 */
package com.uc4.be.guibuilder.screen;

import com.compaq.zso.AttachConst;
import com.compaq.zso.AttachLayout;
import com.compaq.zso.Attachments;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.gui.util.ListItem;
import com.uc4.be.gui.widgets.RiverLayout;
import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.gui.widgets.table.DTableModel;
import com.uc4.be.guibuilder.guicomp.ClosureActions;
import com.uc4.be.guibuilder.guicomp.GUIButton;
import com.uc4.be.guibuilder.guicomp.GUICheckBox;
import com.uc4.be.guibuilder.guicomp.GUIComboBox;
import com.uc4.be.guibuilder.guicomp.GUIList;
import com.uc4.be.guibuilder.guicomp.GUIPasswordTextField;
import com.uc4.be.guibuilder.guicomp.GUIRadioButton;
import com.uc4.be.guibuilder.guicomp.GUIScrollPane;
import com.uc4.be.guibuilder.guicomp.GUITable;
import com.uc4.be.guibuilder.guicomp.GUITextArea;
import com.uc4.be.guibuilder.guicomp.GUITextField;
import com.uc4.be.guibuilder.main.BuildPropertyReader;
import com.uc4.be.guibuilder.main.Util;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.tools.Base64JarClassLoader;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.StringUtil;
import com.uc4.be.util.TBG;
import com.uc4.be.xml.XmlUtil;

import groovy.lang.Closure;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the handler that handles the callbacks from the XML parser.
 * 
 */
final class XmlHandler extends DefaultHandler implements AttachConst {
	// Map of String id/Integer
	private static final Map attachmentMap;

	static {
		// Translates the attachment names written in attachLayout.*Attachment attributes into
		// AttachConst codes; getAttachment reads from this map, so an XML value has to be exactly
		// one of these five keys.
		attachmentMap = new HashMap();
		attachmentMap.put("ATTACH_CONTAINER", new Integer(ATTACH_CONTAINER));
		attachmentMap.put("ATTACH_COMPONENT", new Integer(ATTACH_COMPONENT));
		attachmentMap.put("ATTACH_OPPOSITE_COMPONENT", new Integer(ATTACH_OPPOSITE_COMPONENT));
		attachmentMap.put("ATTACH_INSET", new Integer(ATTACH_INSET));
		attachmentMap.put("ATTACH_POSITION", new Integer(ATTACH_POSITION));
	}

	// client property names
	public static final String[] clientProperties = 
	{"xmlName", "name", "xmlNameValue", "runType", "showGeneralJobPanel", "attr", "changedMessage", "addMessage",
		"validateAlwaysBeforeApply", "dataconverterlist", "attributes", "isConnectionField", "isEncrypted", "componentName" };

	/** panels created while parsing. */
	private List xmlPanelList = new ArrayList();

	/**
	 * Taken from the gui element and later copied onto the main container as a client property.
	 */
	private String technicalName;
	private XmlReader xmlReader;
	/**
	 * Same map object as the reader's, so names registered here are visible to the reader and to
	 * the listeners built with it; name lookups for events and attachments only find components
	 * whose elements came earlier in the document.
	 */
	private Map componentNameMap;
	/**
	 * Also shared with the reader; keyed by the uniqueId attribute of containers, fields, radio
	 * buttons and components.
	 */
	private Map guiIdMap;
	/**
	 * Set by a buttonGroup start tag and cleared at its end; radio buttons and BeanEditorPanel
	 * fields inside the group are added to it.
	 */
	private ButtonGroup buttonGroup;
	private String buttonGroupLabel;
	/**
	 * Container that components and radio buttons are added to; set to each container as it starts
	 * and back to the parent when it ends.
	 */
	private JComponent currentContainer;
	/**
	 * Open containers, innermost on top; each scrollPane, panel or tabbedPane start pushes and
	 * each matching end pops, so these tags must be properly nested.
	 */
	private Stack componentStack = new Stack();
	private String remoteCode;
	private String runType;
	private String showGeneralJobPanel;
	private String componentName;
	private Map javaHelpData;
	private String lastTagName;
	// temporary list with choice=label elements.
	private List choiceList;
	/**
	 * Listener of the currently open event element; actions and their script classes are attached
	 * to it until the event ends.
	 */
	private AbstractXmlListener eventListener;

	// Jar stuff
	private boolean inJar;
	private boolean inHelp;
	private StringBuilder jarData;
	private String jarName;
	private Map jarDataMap;
	private StringBuilder helpData;
	private String helpLocale;
	// Groovy class stuff
	private StringBuilder classData;
	private String className;
	/**
	 * Script sources of the open action, keyed by class name; created fresh at each action start.
	 */
	private Map classMap;
	/**
	 * Returned by the listener's addAction for the open action; class elements are collected only
	 * while it is non-null.
	 */
	private Map actionMap;
	/**
	 * Attributes of the open field element, kept until its end tag builds the field; also the
	 * guard that lets insert elements collect choices.
	 */
	private Map lastFieldAttrMap;
	private Attributes lastFieldAttrs;

	// map of dataconverter lists.
	private Map dataConvertersMap = new HashMap();
	private JComponent lastComponent;
	/**
	 * Counts every start element.
	 */
	private int uniqueId = 0;
	// locale used to pick localized attribute values
	private Locale locale;

	/**
	 * The reader's name and id maps are shared by reference, not copied.
	 */
	XmlHandler(XmlReader xmlReader, Locale locale) {
		this.xmlReader = xmlReader;
		this.componentNameMap = xmlReader.componentNameMap;
		this.guiIdMap = xmlReader.guiIdMap;
		this.locale = locale;
	}

	public String getShowGeneralJobPanelAttribute() {
		return showGeneralJobPanel;
	}

	/**
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
		// SAX may deliver one text node in several calls, so text is appended rather than
		// assigned; jar text wins over help text, and help text over class code.
		if (inJar) {
			jarData.append(ch, start, length);
		}
		else if (inHelp) {
			helpData.append(ch, start, length);
		}
		else if (className != null) {
			classData.append(ch, start, length);
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespace, String localname, String tagName) throws SAXException {
		DBG.msg(this, "endElement " + tagName);
		try {
			// Runs at every end tag: while choices are pending, the list is stored again in the
			// open field's attribute map, so it is in place when the field's own end tag builds
			// the component.
			if (choiceList != null) {
				lastFieldAttrMap.put("list", choiceList);
			}
			// Ending an event drops the listener and class map, so action or class tags outside an
			// event are ignored by startElement.
			if (tagName.equals("event")) {
				eventListener = null;
				classMap = null;
				return;
			}
			// Hands the collected class sources and the action map to the listener only here,
			// after all nested class elements have ended.
			if (tagName.equals("action")) {
				if (eventListener != null) {
					eventListener.addClasses(classMap, actionMap);
				}
				actionMap = null;
				return;
			}
			// Stores the buffered source under the class name; resetting className stops
			// characters from collecting into classData.
			if (tagName.equals("class")) {
				DBG.msg(this, "class: " + className);
				if (classMap != null) {
					classMap.put(className, classData.toString());
				}
				className = null;
				return;
			}
			// Only a localized javahelp carries text; its content is stored under content_ plus
			// the locale, for example content_de for locale de. A javahelp without a locale stored
			// its attributes at start and needs nothing here.
			if (tagName.equals("javahelp")) {
				if (inHelp) {
					inHelp = false;
					if (javaHelpData == null) {
						javaHelpData = new HashMap();
					}
					javaHelpData.put("content_" + helpLocale, helpData.toString());
				}
				return;
			}
			// The jar text is kept as a string under the jar's name. The map is created on the
			// first jar and set once as a client property of the component registered as main, so
			// main must already be in componentNameMap; later jars land in the same map.
			if (tagName.equals("jar")) {
				if (inJar) {
					inJar = false;
					DBG.msg(this, "jarData size " + jarData.length());
					try {
						if (jarDataMap == null) {
							jarDataMap = new HashMap();
							JComponent main = (JComponent) componentNameMap.get("main");
							main.putClientProperty(Base64JarClassLoader.JAR_MAP, jarDataMap);
						}
						jarDataMap.put(jarName, jarData.toString());
					}
					finally {
						// Cleared even when storing fails, so a following jar does not start with
						// a stale name.
						jarName = null;
					}
				}
				return;
			}
			// Fields are built only when the innermost open container is a BeanEditorPanel; the
			// panel creates the widget from the buffered attributes, the choice list and the
			// current button group.
			if (tagName.equals("field") && componentStack.peek() instanceof BeanEditorPanel) {
				JComponent comp = ((BeanEditorPanel) componentStack.peek()).add(lastFieldAttrMap, lastFieldAttrs, buttonGroup, buttonGroupLabel);
				comp.putClientProperty("xmlName", lastFieldAttrMap.get("xmlName"));
				componentNameMap.put(lastFieldAttrMap.get("name"), comp);
				// Resets the choices so the next field starts with none.
				choiceList = null;
				// neverEnable makes text components read-only but leaves them enabled, while other
				// widgets are disabled.
				if ("true".equals(lastFieldAttrMap.get("neverEnable"))) {
					if (comp instanceof JTextComponent) {
						((JTextComponent) comp).setEditable(false);
					}
					else {
						comp.setEnabled(false);
					}
				}

				Util.setCommonJComponentAttributes(lastFieldAttrMap, comp);
				if (lastFieldAttrMap.get("uniqueId") != null) {
					guiIdMap.put(lastFieldAttrMap.get("uniqueId"), comp);
				}
				// Clearing it stops later insert elements from attaching choices to a finished
				// field.
				lastFieldAttrMap = null;
				return;
			}

			// Pops the finished container and attaches it to the new top of the stack: as a scroll
			// pane's view, as a tab titled with its localized title, or into an XmlPanel through
			// addLayoutComponent. A BeanEditorPanel lays out its fields first.
			if (tagName.equals("panel") || tagName.equals("tabbedPane") || tagName.equals("scrollPane")) {
				JComponent holdContainer = (JComponent) componentStack.pop();
				if (holdContainer instanceof BeanEditorPanel) {
					((BeanEditorPanel) holdContainer).layoutPanel();
				}
				if (!componentStack.isEmpty()) {
					currentContainer = (JComponent) componentStack.peek();
					if (currentContainer instanceof JScrollPane) {
						((JScrollPane) currentContainer).setViewportView(holdContainer);
					}

					else if (currentContainer instanceof JTabbedPane) {
						((JTabbedPane) currentContainer).addTab(Util.getLocaleText(((IXmlContainerInfo) holdContainer).getTitle()), holdContainer);
					}
					else if (currentContainer instanceof XmlPanel) {
						// A titled child of an XmlPanel gets a titled border; XmlTabbedPane titles
						// are always null, so tabbed panes get none.
						if (holdContainer instanceof IXmlContainerInfo && (((IXmlContainerInfo) holdContainer).getTitle() != null)) {
							holdContainer.setBorder(BorderFactory.createTitledBorder(Util.getLocaleText(((IXmlContainerInfo) holdContainer).getTitle())));
						}

						LayoutManager layout = currentContainer.getLayout();
						if (layout instanceof CardLayout) {
							// Cards under a CardLayout are flagged with xmlDisable.
							holdContainer.putClientProperty("xmlDisable", Boolean.TRUE);
						}
						if (layout instanceof BoxLayout || layout instanceof VertLayout) {
							// In vertical or box layouts a 5 by 5 rigid area is added before each
							// nested container to space them apart.
							currentContainer.add(Box.createRigidArea(new Dimension(5, 5)));
						}

						// The start tag's attributes, copied into the attr client property, supply
						// the layout constraints now that the parent is known.
						Attributes attr = (Attributes) holdContainer.getClientProperty("attr");
						addLayoutComponent(holdContainer, currentContainer, attr);
					}
				}
				else {
					// With the stack empty the finished container is the root and stays as
					// currentContainer.
					currentContainer = holdContainer;
				}

				return;
			}
			// Radio buttons that start after this point are outside any group and are ignored by
			// startElement.
			if (tagName.equals("buttonGroup")) {
				buttonGroup = null;
				return;
			}
		}
		catch (Exception e) {
			// Exceptions are passed to ErrorMsg rather than rethrown as SAXException.
			ErrorMsg.msg(Errno.INTERNAL, e, "endElement: ");
		}
	}

	/**
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespace, String localname, String tagName, Attributes attr) throws SAXException {
		DBG.msg(this, "startElement " + tagName + ' ' + attr.getValue("name"));
		lastTagName = tagName;
		// This attribute map feeds the gui-wide values, BeanEditorPanel and the listSelected
		// listener; other branches read the raw Attributes.
		Map attributes = XmlUtil.createMapFromAttributes(attr);

		JComponent container = null;
		try {

			if (tagName.equals("gui")) {
				technicalName = attr.getValue("technicalName");
			}
			else if (tagName.equals("javahelp")) {
				// With a locale, the element's text is the help content for that locale; without
				// one, its attributes become the whole help data, replacing any map built so far.
				String locale = attr.getValue("locale");
				if (locale != null) {
					// help content follows as character data
					inHelp = true;
					helpLocale = locale;
					helpData = new StringBuilder();
				}
				else {
					// javahelp without data
					javaHelpData = XmlUtil.createMapFromAttributes(attr);
				}

			}
			// These three attributes are picked up from any element, and the last one seen wins;
			// componentName is also published in the thread context under CURRENT_CIT_PREFIX.
			if (attributes.get("showGeneralJobPanel") != null) {
				showGeneralJobPanel = (String) attributes.get("showGeneralJobPanel");
			}
			if (attributes.get("runType") != null) {
				runType = (String) attributes.get("runType");
			}
			if (attributes.get("componentName") != null) {
				componentName = (String) attributes.get("componentName");
				ThreadContext.setValue("CURRENT_CIT_PREFIX", componentName);
			}
			uniqueId++;
			// The chain below creates at most one container, which the block after it pushes and
			// registers.
			if (tagName.equals("remoteCode")) {
				remoteCode = attr.getValue("remoteCode");
			}
			else if (tagName.equals("scrollPane")) {
				container = new GUIScrollPane();
			}
			else if (tagName.equals("panel") && attr.getValue("type") == null) {
				container = new XmlPanel();
				xmlPanelList.add(container);
				if (attr.getValue("layout") != null) {
					setLayout(container, attr);
				}
				((IXmlContainerInfo) container).setTitle(Util.getLocaleText(attr.getValue("title")));
			}
			else if (tagName.equals("field")) {
				// keep the field attributes until the field ends, where the
				// field is built together with its choice list
				lastFieldAttrMap = XmlUtil.createMapFromAttributes(attr);
				// A copy is kept because SAX parsers may reuse the Attributes object after
				// startElement returns.
				lastFieldAttrs = new AttributesImpl(attr);
			}
			else if (tagName.equals("insert") && lastFieldAttrMap != null) {

				// Each insert with a label adds one ListItem of label and value to the open
				// field's choices; inserts without a label are skipped.
				if (choiceList == null) {
					choiceList = new ArrayList();
				}
				String value = StringUtil.stringOf(attr.getValue("value"));
				String label = attr.getValue("label");
				if (label != null) {
					ListItem item = new ListItem(label, value);
					choiceList.add(item);
				}
			}

			else if (tagName.equals("panel") && "labeledFields".equals(attr.getValue("type"))) {
				// A labeledFields panel receives its widgets from field elements at their end tags
				// instead of from component elements.
				BeanEditorPanel editPanel = new BeanEditorPanel(componentNameMap, attributes, locale);
				editPanel.setName(attr.getValue("name"));
				container = editPanel;
				// important --> read the title value from the locale specific lookup
				editPanel.setTitle(Util.getLocaleText(attr.getValue("title")));

			}
			else if (tagName.equals("separator") && componentStack.peek() instanceof BeanEditorPanel) {
				((BeanEditorPanel) componentStack.peek()).addSeparator();
			}
			else if (tagName.equals("tabbedPane")) {
				container = new XmlTabbedPane();

			}
			else if (tagName.equals("buttonGroup")) {
				// Later radioButton and field elements join this group until its end tag.
				buttonGroup = new ButtonGroup();
				buttonGroupLabel = (String) attributes.get("label");
			}
			else if (tagName.equals("radioButton") && buttonGroup != null) {
				// add a new button to the group
				JRadioButton radioButton = new GUIRadioButton(Util.getLocaleText(attr.getValue("text")));
				// Besides the shared attributes and names, the button keeps its group as a client
				// property, so the group can be reached from the component.
				if (attr.getValue("uniqueId") != null) {
					guiIdMap.put(attr.getValue("uniqueId"), radioButton);
				}

				Util.setCommonJComponentAttributes(attr, radioButton);
				radioButton.putClientProperty("name", attr.getValue("name"));
				radioButton.putClientProperty("xmlName", attr.getValue("xmlName"));
				radioButton.putClientProperty("xmlNameValue", attr.getValue("xmlNameValue"));

				radioButton.putClientProperty("buttonGroup", buttonGroup);
				// The action command is the xmlNameValue, or xmlName when stringOf yields null;
				// for example xmlName mode with xmlNameValue fast gives the command fast.
				String actionCmd = StringUtil.stringOf(attr.getValue("xmlNameValue"));
				if (actionCmd == null) {
					actionCmd = attr.getValue("xmlName");
				}
				radioButton.setActionCommand(actionCmd);
				radioButton.setSelected(Util.hasAttribute(attributes, "isSelected"));
				buttonGroup.add(radioButton);
				// Added straight to currentContainer without layout constraints, unlike component
				// elements.
				currentContainer.add(radioButton);
				componentNameMap.put(attr.getValue("name"), radioButton);
			}
			else if (tagName.equals("event") && componentNameMap != null) {
				// The source must already be registered, so an event element has to come after the
				// component it names.
				String sourceName = attr.getValue("name");
				JComponent comp = (JComponent) componentNameMap.get(sourceName);
				// Init and apply events are kept by the reader; the others listen on comp. The
				// actions are collected until the event ends.
				if ("init".equals(attr.getValue("type"))) {
					eventListener = new XmlActionListener(componentNameMap, sourceName);
					xmlReader.initActions.add(eventListener);
				}
				else if ("apply".equals(attr.getValue("type"))) {
					eventListener = new XmlActionListener(componentNameMap, sourceName);
					xmlReader.applyActions.add(eventListener);
				}
				else if ("action".equals(attr.getValue("type"))) {
					// The listener type depends on the source: a list gets a double-click adapter,
					// while buttons, combo boxes and text fields get an ActionListener; other
					// sources get no listener, but actions are still collected into it.
					XmlActionListener listener = new XmlActionListener(componentNameMap, sourceName);
					eventListener = listener;
					if (comp instanceof JList) {
						wrapActionListenerWithMouseListenerForJList((JList) comp, listener);
					}
					else if (comp instanceof AbstractButton) {
						((AbstractButton) comp).addActionListener(listener);
					}
					else if (comp instanceof JComboBox) {
						((JComboBox) comp).addActionListener(listener);
					}
					else if (comp instanceof JTextField) {
						((JTextField) comp).addActionListener(listener);
					}
				}
				else if ("item".equals(attr.getValue("type"))) {
					// item, key and listSelected events cast the source, so it must support that
					// listener type.
					eventListener = new XmlItemListener(componentNameMap, sourceName);
					((ItemSelectable) comp).addItemListener((ItemListener) eventListener);
				}
				else if ("key".equals(attr.getValue("type"))) {
					eventListener = new XmlKeyListener(componentNameMap, sourceName);
					comp.addKeyListener((KeyListener) eventListener);
				}
				else if ("listSelected".equals(attr.getValue("type"))) {
					eventListener = new XmlListSelectedListener(componentNameMap, sourceName, attributes);
					comp.addMouseListener((MouseListener) eventListener);
				}

			}

			else if (tagName.equals("action") && eventListener != null) {
				// Each action returns its own map and starts an empty class map for the class
				// elements nested in it.
				actionMap = eventListener.addAction(attr);
				classMap = new HashMap();
			}

			else if (tagName.equals("class") && actionMap != null) {
				// Starting a class switches characters into classData until the class ends.
				classData = new StringBuilder();
				className = attr.getValue("name");
			}

			else if (tagName.equals("component")) {
				buildGuiComponent(attr);

			}
			else if (tagName.equals("jar")) {
				// Jar text is collected in jarData until the jar end tag.
				inJar = true;
				jarName = attr.getValue("name");
				jarData = new StringBuilder();
				DBG.msg(this, "jar " + jarName);
			}

			// handle containers
			if (container != null) {
				// Every new container becomes the current one, is pushed, and is registered by
				// name and uniqueId; its attributes are copied into attr so endElement can lay it
				// out once its parent is known.
				currentContainer = container;
				componentStack.push(container);
				container.putClientProperty("name", attr.getValue("name"));
				container.putClientProperty("xmlName", attr.getValue("xmlName"));
				Util.setCommonJComponentAttributes(attr, container);
				if (attr.getValue("name") != null) {
					componentNameMap.put(attr.getValue("name"), container);
				}
				container.putClientProperty("attr", new AttributesImpl(attr));
				if (attr.getValue("uniqueId") != null) {
					guiIdMap.put(attr.getValue("uniqueId"), container);
				}
			}
			// When an element named main starts, the gui-wide values gathered so far are copied
			// onto currentContainer, which for a main container is that container itself; values
			// appearing later are not copied.
			if ("main".equals(attributes.get("name")) && (currentContainer != null)) {
				if (showGeneralJobPanel != null) {
					currentContainer.putClientProperty("showGeneralJobPanel", showGeneralJobPanel);
				}
				currentContainer.putClientProperty("runType", runType);
				currentContainer.putClientProperty("componentName", componentName);
				currentContainer.putClientProperty("technicalName", technicalName);
				currentContainer.putClientProperty("changedMessage", attributes.get("changedMessage"));
				currentContainer.putClientProperty("addMessage", attributes.get("addedMessage"));
				currentContainer.putClientProperty("validateAlwaysBeforeApply", attributes.get("validateAlwaysBeforeApply"));

			}
		}
		catch (Exception e) {
			// Reported through ErrorMsg and not rethrown.
			ErrorMsg.msg(Errno.INTERNAL, e);
		}
	}

	public String getRemoteCode() {
		return remoteCode;
	}

	/**
	 * Null until a javahelp element is seen; holds either the element's attributes or content_
	 * entries per locale.
	 */
	public Map getJavaHelpData() {
		return javaHelpData;
	}

	String getComponentName() {
		return componentName;
	}

	/**
	 * We wrap the MouseListener on jlist here to the ActionListener used for this GUI component.
	 */
	private void wrapActionListenerWithMouseListenerForJList(final JList list, XmlActionListener listener) {
		// A released double click on a list with a selection fires the action listener with a new
		// ActionEvent whose source is the list, with id 1 and an empty command; single clicks or
		// clicks with nothing selected do nothing.
		class MouseActionAdapter extends MouseAdapter {
			XmlActionListener listener;

			MouseActionAdapter(XmlActionListener listener) {
				this.listener = listener;
			}

			public void mouseReleased(MouseEvent evt) {
				if ((evt.getClickCount() > 1) && list.getSelectedValue() != null) {
					ActionEvent e = new ActionEvent(list, 1, "");
					listener.actionPerformed(e);
				}
			}
		}
		list.addMouseListener(new MouseActionAdapter(listener));
	}

	/**
	 * creates a component for attr given.
	 */
	private void buildGuiComponent(Attributes attr) {
		// Creates one widget by type, registers it, applies the shared attributes and adds it to
		// currentContainer via addLayoutComponent.
		JComponent component = null;
		JScrollPane scrollPane = null;
		String componentType = attr.getValue("type");
		if ("button".equals(componentType)) {
			component = new GUIButton(Util.getLocaleText(getLocaleAttr(locale, attr,"text",componentType)));			
		}
		if ("checkBox".equals(componentType)) {
			component = new GUICheckBox(Util.getLocaleText(getLocaleAttr(locale, attr,"text",componentType)));
			component.putClientProperty("trueValue", attr.getValue("trueValue"));
			component.putClientProperty("falseValue", attr.getValue("falseValue"));
		}
		else if ("comboBox".equals(componentType)) {
			component = new GUIComboBox();
			if ("true".equals(attr.getValue("editable"))) {
				((JComboBox) component).setEditable(true);
			}
		}
		else if ("textArea".equals(componentType)) {
			component = new GUITextArea();
			// Wrapping in a JScrollPane makes the viewport the widget's parent, which
			// addLayoutComponent detects in order to add the scroll pane instead.
			scrollPane = new JScrollPane(component);
			// Looks up a data converter list by the useDataConversion name; with no match the
			// property is null.
			component.putClientProperty("dataconverterlist", dataConvertersMap.get(attr.getValue("useDataConversion")));
			if (attr.getValue("columns") != null) {
				((JTextArea) component).setColumns(Integer.parseInt(attr.getValue("columns")));
			}
			if (attr.getValue("rows") != null) {
				((JTextArea) component).setRows(Integer.parseInt(attr.getValue("rows")));
			}

			// The document is built from the attribute map and allows blanks; it is set before the
			// default text so that text goes into it.
			XmlTextFieldDocument doc = Util.createTextFieldDocument(XmlUtil.createMapFromAttributes(attr));
			doc.setAllowBlanks(true);
			((JTextArea) component).setDocument(doc);
			((JTextArea) component).setText(Util.getLocaleText(attr.getValue("defaultValue")));
			((JTextArea) component).setLineWrap(true);
			((JTextArea) component).setWrapStyleWord(true);
		}
		else if ("textField".equals(componentType)) {
			component = new GUITextField();
			component.putClientProperty("dataconverterlist", dataConvertersMap.get(attr.getValue("useDataConversion")));
			// numeric true right-aligns the text.
			if ("true".equals(attr.getValue("numeric"))) {
				((JTextField) component).setHorizontalAlignment(SwingConstants.RIGHT);
			}
			if (attr.getValue("columns") != null) {
				((JTextField) component).setColumns(Integer.parseInt(attr.getValue("columns")));
			}
			((JTextField) component).setDocument(Util.createTextFieldDocument(XmlUtil.createMapFromAttributes(attr)));
			((JTextField) component).setText(Util.getLocaleText(attr.getValue("defaultValue")));
		}
		else if ("password".equals(componentType)) {
			component = new GUIPasswordTextField();
			if (attr.getValue("columns") != null) {
				((JTextField) component).setColumns(Integer.parseInt(attr.getValue("columns")));
			}
			((JTextField) component).setDocument(Util.createTextFieldDocument(XmlUtil.createMapFromAttributes(attr)));

		}

		else if ("tablePanel".equals(componentType)) {
			// Column names are split on commas and trimmed, so columns Name, Type gives Name and
			// Type; visibleColumns, when given, are passed to the GUITable constructor as an
			// array.
			List colnames = createColumns(Util.getLocaleText(attr.getValue("columns")));
			String[] visiblecolumns = null;
			if (attr.getValue("visibleColumns") != null) {
				visiblecolumns = createColumnsStringArray(Util.getLocaleText(attr.getValue("visibleColumns")));
			}
			DTableModel model = new DTableModel(new Vector(), new Vector(colnames));
			GUITable table = null;
			if (visiblecolumns != null) {
				table = new GUITable(visiblecolumns, model);
			}
			else {
				table = new GUITable(model);
			}
			table.putClientProperty("dataconverterlist", dataConvertersMap.get(attr.getValue("useDataConversion")));
			table.putClientProperty("xmlName", attr.getValue("xmlName"));

			componentNameMap.put(attr.getValue("name"), table);
			table.putClientProperty("name", attr.getValue("name"));
			table.putClientProperty("attributes", XmlUtil.createMapFromAttributes(attr));
			// hide shows one row; a visibleRows value is applied afterwards and overrides it.
			if ("true".equals(attr.getValue("hide"))) {
				GuiUtil.setVisibleRows(table, 1);
			}
			if (attr.getValue("visibleRows") != null) {
				GuiUtil.setVisibleRows(table, Integer.parseInt(attr.getValue("visibleRows")));

			}
			// The table is registered by name before wrapping; the TablePanel's new and edit
			// buttons are registered under their own names when those attributes are given.
			component = new TablePanel(table);
			TablePanel panel = (TablePanel) component;
			if (attr.getValue("newButtonName") != null) {
				componentNameMap.put(attr.getValue("newButtonName"), panel.getNewB());
			}
			if (attr.getValue("editButtonName") != null) {
				componentNameMap.put(attr.getValue("editButtonName"), panel.getEditB());
			}

		}

		else if ("table".equals(attr.getValue("type"))) {
			// Unlike tablePanel, the plain table gets the shared attributes here and is put into a
			// JScrollPane that addLayoutComponent adds in its place.
			List colnames = createColumns(Util.getLocaleText(attr.getValue("columns")));
			String[] visiblecolumns = null;
			if (attr.getValue("visibleColumns") != null) {
				visiblecolumns = createColumnsStringArray(Util.getLocaleText(attr.getValue("visibleColumns")));
			}
			DTableModel model = new DTableModel(new Vector(), new Vector(colnames));
			DTable table = null;
			if (visiblecolumns != null) {
				table = new GUITable(visiblecolumns, model);
			}
			else {
				table = new GUITable(model);
			}
			table.putClientProperty("dataconverterlist", dataConvertersMap.get(attr.getValue("useDataConversion")));
			table.putClientProperty("xmlName", attr.getValue("xmlName"));

			componentNameMap.put(attr.getValue("name"), table);
			table.putClientProperty("name", attr.getValue("name"));

			Util.setCommonJComponentAttributes(attr, table);
			if (attr.getValue("visibleRows") != null) {
				GuiUtil.setVisibleRows(table, Integer.parseInt(attr.getValue("visibleRows")));

			}
			component = table;
			scrollPane = new JScrollPane(table);
		}

		else if ("list".equals(attr.getValue("type"))) {
			// The list registers its own name and is wrapped in a scroll pane, which
			// addLayoutComponent adds in its place.
			component = new GUIList();
			((JList) component).setPrototypeCellValue(attr.getValue("prototypeCellValue"));
			component.putClientProperty("dataconverterlist", dataConvertersMap.get(attr.getValue("useDataConversion")));
			component.putClientProperty("xmlName", attr.getValue("xmlName"));
			componentNameMap.put(attr.getValue("name"), component);
			component.putClientProperty("name", attr.getValue("name"));
			scrollPane = new JScrollPane(component);
		}
		else if ("label".equals(attr.getValue("type"))) {
			// The label text is chosen per locale, and a translation message is logged when label
			// text is a language property.
			String text = Util.getLocaleText(getLocaleAttr(locale, attr,"text","label"));
			if(BuildPropertyReader.isLanguageProperty("label","text")){
				TBG.msg(this,"translate label:text " + text);
			}
			component = new JLabel(text);
		}
		else if ("spacer".equals(attr.getValue("type"))) {
			// Missing sizes read as 0 through getInt and are raised to 1, so width 0 or a missing
			// height gives a 1 pixel side.
			int width = Math.max(1, getInt("width", attr));
			int height = Math.max(1, getInt("height", attr));

			component = (JComponent) javax.swing.Box.createRigidArea(new Dimension(width, height));
		}

		// Scroll panes, lists and panels are skipped here; the list branch has registered the list
		// itself.
		if (!(component instanceof JScrollPane) && !(component instanceof JList) && !(component instanceof JPanel)) {
			component.putClientProperty("xmlName", attr.getValue("xmlName"));
			componentNameMap.put(attr.getValue("name"), component);
			component.putClientProperty("name", attr.getValue("name"));
			if (attr.getValue("uniqueId") != null) {
				guiIdMap.put(attr.getValue("uniqueId"), component);
			}

		}
		if (component != null) {
			Util.setCommonJComponentAttributes(attr, component);
		}

		// isConnectionField marks only for true in any letter case, while isEncrypted marks for
		// any value; the marker is a plain Object, so only its presence counts.
		if ((attr != null) && (attr.getValue("isConnectionField") != null) && (component != null) && ("True".equalsIgnoreCase(attr.getValue("isConnectionField")))) {
			component.putClientProperty("isConnectionField", new Object());
		}
		if ((attr != null) && (attr.getValue("isEncrypted") != null) && (component != null)) {
			component.putClientProperty("isEncrypted", new Object());
		}

		addLayoutComponent(component, currentContainer, attr);

	}

	/**
	 * Picks the most specific localized variant of attrName, and only when the build properties
	 * mark it as a language property. For locale de_AT it tries text_de_AT, then text_de, then
	 * plain text; a three-part locale such as de_AT_x first tries text_de_AT_x.
	 */
	static String getLocaleAttr(Locale locale, Attributes attr,String attrName,String componentType) {
		String value = attr.getValue(attrName);
		if(BuildPropertyReader.isLanguageProperty(componentType,attrName)){
			String fullLocale = null;
			String countryLocale = null;
			String languageLocale = null;
			String[] s = locale.toString().split("_");
			if(s.length == 3)
				fullLocale = "_"+locale.toString();
			if(s.length >1)
				countryLocale = "_"+s[0]+"_"+s[1];
			if(s.length>0)
				languageLocale = "_"+s[0];

			if (fullLocale != null && attr.getValue(attrName+fullLocale) != null) {
				value =attr.getValue(attrName+fullLocale);
			} else if (countryLocale != null && attr.getValue(attrName+countryLocale) != null) {
				value =attr.getValue(attrName+countryLocale);
			}else if (languageLocale != null && attr.getValue(attrName+languageLocale) != null) {
				value =attr.getValue(attrName+languageLocale);
			}
		}
		return value;
	}

	/**
	 * Registers the uniqueId, swaps a viewport-wrapped component for its JScrollPane, then adds it
	 * with constraints read from attributes named after the parent's layout.
	 */
	private void addLayoutComponent(Component component, Container currentContainer, Attributes attr) {

		if (attr.getValue("uniqueId") != null) {
			guiIdMap.put(attr.getValue("uniqueId"), component);
		}
		if ((component.getParent() instanceof JViewport)) {
			Component c = component.getParent().getParent();
			if (c instanceof JScrollPane) {
				component = c;
			}
		}

		// BorderLayout takes borderLayout.location; CardLayout uses the name attribute as the card
		// key.
		LayoutManager layoutManager = currentContainer.getLayout();
		if (layoutManager instanceof BorderLayout) {
			String location = attr.getValue("borderLayout.location");
			currentContainer.add(component, location);
		}

		else if (layoutManager instanceof CardLayout) {
			currentContainer.add(component, attr.getValue("name"));
		}

		else if (layoutManager instanceof RiverLayout) {
			String indent = attr.getValue("riverLayout.indent");
			String fill = attr.getValue("riverLayout.fill");
			String align = attr.getValue("riverLayout.align");
			attr.getValue("riverLayout.valign");
			String constraints = attr.getValue("riverLayout.constraints");

			StringBuffer sb = new StringBuffer();
			// riverLayout.constraints wins outright; otherwise indent, align and fill are joined
			// by spaces, fill both becomes vfill hfill, and none is dropped. indent tab, align
			// center, fill both gives tab center vfill hfill; with no indent, align left alone
			// gives a leading space before left.
			if (constraints != null) {
				sb.append(constraints);
			}
			else {
				if ("both".equalsIgnoreCase(fill)) {
					fill = "vfill hfill";
				}

				if (indent != null) {
					sb.append(indent);
				}

				if (align != null && !align.equalsIgnoreCase("none")) {
					sb.append(' ');
					sb.append(align);
				}

				if (fill != null && !fill.equalsIgnoreCase("none")) {
					sb.append(' ');
					sb.append(fill);
				}

			}
			// RiverLayout receives the constraint string as the name argument of Container.add.
			currentContainer.add(sb.toString(), component);
		}

		else if (layoutManager instanceof AttachLayout) {
			// AttachLayout constraints come from the attachLayout.-prefixed attributes.
			Attachments ac = getAttachments(attr);
			currentContainer.add(component, ac);
		}

		else {
			// Other layouts, including an XmlPanel's default FlowLayout, take the component
			// without constraints.
			currentContainer.add(component);
		}
	}

	private Attachments getAttachments(Attributes attr) {
		// Each side's attachment kind, offset, reference component and position are read from
		// attachLayout.-prefixed attributes; missing offsets and positions are 0, and missing
		// kinds are ATTACH_NONE.
		Attachments ac = new Attachments();

		ac.topAttachment = getAttachment("topAttachment", attr);
		ac.leftAttachment = getAttachment("leftAttachment", attr);
		ac.rightAttachment = getAttachment("rightAttachment", attr);
		ac.bottomAttachment = getAttachment("bottomAttachment", attr);
		ac.topOffset = getOffset("topOffset", attr);
		ac.leftOffset = getOffset("leftOffset", attr);
		ac.rightOffset = getOffset("rightOffset", attr);
		ac.bottomOffset = getOffset("bottomOffset", attr);
		ac.topComponent = getComponent("topComponent", attr);
		ac.leftComponent = getComponent("leftComponent", attr);
		ac.rightComponent = getComponent("rightComponent", attr);
		ac.bottomComponent = getComponent("bottomComponent", attr);
		ac.topPosition = getOffset("topPosition", attr);
		ac.leftPosition = getOffset("leftPosition", attr);
		ac.rightPosition = getOffset("rightPosition", attr);
		ac.bottomPosition = getOffset("bottomPosition", attr);

		return ac;
	}

	private int getAttachment(String s, Attributes attr) {
		String value = attr.getValue("attachLayout." + s);
		if (value == null)
			return ATTACH_NONE;
		// The value has to be one of the names in attachmentMap.
		return ((Integer) attachmentMap.get(value)).intValue();
	}

	private int getOffset(String s, Attributes attr) {
		return getInt("attachLayout." + s, attr);
	}

	static int getInt(String s, Attributes attr) {
		// A missing attribute gives 0; a non-numeric value such as abc is reported as a data
		// validation error and also gives 0.
		String value = attr.getValue(s);
		int offset = 0;
		try {
			if (value != null) {
				offset = Integer.parseInt(value);
			}
		}
		catch (NumberFormatException e) {
			ErrorMsg.msg(Errno.DATA_VALIDATION_ERROR, e, value);
		}
		return offset;
	}

	private Component getComponent(String s, Attributes attr) {
		// Resolves a reference by name in componentNameMap, so the referenced component must come
		// first; a scroll-pane-wrapped component is replaced by its scroll pane to match what was
		// added to the layout. An unknown name is reported and null is returned.
		Component c = null;
		String name = attr.getValue("attachLayout." + s);
		if (name != null) {
			c = (Component) componentNameMap.get(name);
			if (c == null) {
				ErrorMsg.msg(Errno.INTERNAL, new IllegalArgumentException(), s + ' ' + name);
			}
			else if ((c.getParent() instanceof JViewport)) {
				c = c.getParent().getParent();
			}
		}
		return c;
	}

	private List createColumns(String cols) {
		if (cols == null) {
			return new ArrayList();
		}
		// Tokens are trimmed, and StringTokenizer skips empty tokens, so a,,b gives a and b; null
		// input gives an empty list.
		StringTokenizer tk = new StringTokenizer(cols, ",");
		List colnames = new ArrayList();
		while (tk.hasMoreTokens()) {
			String col = tk.nextToken();
			col = col.trim();
			colnames.add(col);
		}
		return colnames;
	}

	/** the difference is that the result here is always a String array. */
	private String[] createColumnsStringArray(String cols) {
		// check for locale properties
		cols = Util.getLocaleText(cols);
		// Same splitting and trimming as createColumns, returned as an array after another
		// getLocaleText pass.
		StringTokenizer tk = new StringTokenizer(cols, ",");
		List colnames = new ArrayList();
		while (tk.hasMoreTokens()) {
			colnames.add(tk.nextToken());
		}
		int sz = colnames.size();
		String[] ar = new String[sz];
		for (int i = 0; i < ar.length; i++) {
			ar[i] = (String) colnames.get(i);
			ar[i] = ar[i].trim();
		}
		return ar;
	}

	private void setLayout(Container container, Attributes attr) {

		LayoutManager layoutManager = null;
		// Layout names are matched ignoring case; an unknown name leaves layoutManager null, which
		// Container.setLayout takes as no layout manager.
		if (attr.getValue("layout").equalsIgnoreCase("cardlayout")) {
			layoutManager = new CardLayout();
		}

		else if (attr.getValue("layout").equalsIgnoreCase("attachLayout")) {
			// Gaps default to 5 unless the attribute is present.
			int hgap = 5;
			int vgap = 5;

			if (attr.getValue("attachLayout.hgap") != null) {
				hgap = getInt("attachLayout.hgap", attr);
			}
			if (attr.getValue("attachLayout.vgap") != null) {
				vgap = getInt("attachLayout.vgap", attr);
			}

			layoutManager = new AttachLayout(hgap, vgap);

		}

		else if (attr.getValue("layout").equalsIgnoreCase("borderLayout")) {
			int hgap = 5;
			int vgap = 5;

			if (attr.getValue("borderLayout.hgap") != null) {
				hgap = getInt("borderLayout.hgap", attr);
			}
			if (attr.getValue("borderLayout.vgap") != null) {
				vgap = getInt("borderLayout.vgap", attr);
			}

			layoutManager = new BorderLayout(hgap, vgap);

		}

		else if (attr.getValue("layout").equalsIgnoreCase("vertical")) {
			layoutManager = new VertLayout();
		}

		else if (attr.getValue("layout").equalsIgnoreCase("horizontal")) {
			layoutManager = new BoxLayout(container, BoxLayout.X_AXIS);
		}

		else if (attr.getValue("layout").equalsIgnoreCase("riverLayout")) {
			layoutManager = new RiverLayout(3, 3);
		}

		else if (attr.getValue("layout").equalsIgnoreCase("flowLayout")) {
			String s = attr.getValue("flowLayout.align");
			// Alignment defaults to left; the gaps default to 0 through getInt.
			int align = FlowLayout.LEFT;
			if ("left".equalsIgnoreCase(s)) {
				align = FlowLayout.LEFT;
			}
			else if ("center".equalsIgnoreCase(s)) {
				align = FlowLayout.CENTER;
			}
			else if ("right".equalsIgnoreCase(s)) {
				align = FlowLayout.RIGHT;
			}

			layoutManager = new FlowLayout(align, getInt("flowLayout.hgap", attr), getInt("flowLayout.vgap", attr));

		}

		else if (attr.getValue("layout").equalsIgnoreCase("box")) {
			String axis = attr.getValue("box.axis");
			// Any axis other than vertical gives a horizontal box.
			if ("vertical".equalsIgnoreCase(axis)) {
				layoutManager = new BoxLayout(container, BoxLayout.Y_AXIS);
			}
			else {
				layoutManager = new BoxLayout(container, BoxLayout.X_AXIS);
			}

		}

		else if (attr.getValue("layout").equalsIgnoreCase("gridLayout")) {

			// GridLayout rejects zero for both. Rows may stay zero when columns are given, so the
			// columns decide; otherwise rows and columns are raised to at least 1.
			int rows = Math.max(getInt("gridLayout.columns", attr) > 0 ? 0 : 1, getInt("gridLayout.rows", attr));
			int columns = Math.max(1, getInt("gridLayout.columns", attr));

			layoutManager = new GridLayout(rows, columns, getInt("gridLayout.hgap", attr), getInt("gridLayout.vgap", attr));
		}

		container.setLayout(layoutManager);
	}

	/**
	 * Tabbed pane container with no title, so it never gets a titled border when nested in an
	 * XmlPanel.
	 */
	public static class XmlTabbedPane extends JTabbedPane implements IXmlContainerInfo {
		public String getTitle() {
			return null;
		}

		public void setTitle(String title) {
		}
	}

	public static class XmlPanel extends JPanel implements IXmlContainerInfo {
		private Closure beforePaintClosure;
		private Closure afterPaintClosure;
		private String title;

		/**
		 * Stores a single title; getTitle passes it through getLocaleText on every read.
		 */
		public void setTitle(String title) {
			this.title = title;

		}

		public String getTitle() {
			return Util.getLocaleText(title);
		}

		public void addBeforePaintClosure(Closure closure) {
			this.beforePaintClosure = closure;
		}

		public void addAfterPaintClosure(Closure closure) {
			this.afterPaintClosure = closure;
		}

		/**
		 * Both closures receive the panel and the Graphics and run after the standard painting,
		 * the before closure first; each add method replaces any earlier closure.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (beforePaintClosure != null) {
				beforePaintClosure.call(new Object[] { this, g });
			}
			if (afterPaintClosure != null) {
				afterPaintClosure.call(new Object[] { this, g });
			}
		}

		/**
		 * Wraps the closure in a ClosureActions.AncestorAddedListener and registers it as an
		 * ancestor listener.
		 */
		public void addAncestorAddedListener(Closure closure) {
			addAncestorListener(new ClosureActions.AncestorAddedListener(closure));
		}

	}

	/**
	 * Holds only typeless panels, in start-tag order.
	 */
	public List getXmlPanelList() {
		return xmlPanelList;
	}

}
