/*
 * Builds a form panel from attribute maps: each add() call creates one Swing widget according to
 * its "type", tags it with client properties, and queues it either in the label/component column
 * lists or, when it names a leftComponent, in a list of widgets to be placed beside another
 * component. layoutPanel() must run after all add() and addSeparator() calls. It hands the column
 * to GuiUtil.setupColumn, then walks the panel's children to attach an asterisk or spacer, a
 * select button and a second label to the right of each tagged component. It then places the
 * queued side widgets and can force one preferred height on every child. Select buttons are
 * published into the shared componentNameMap, and clear() empties the lists and children so the
 * panel can be rebuilt.
 */
package com.uc4.be.guibuilder.screen;

import com.compaq.zso.AttachConst;
import com.compaq.zso.AttachLayout;
import com.compaq.zso.Attachments;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.guibuilder.guicomp.GUIButton;
import com.uc4.be.guibuilder.guicomp.GUICheckBox;
import com.uc4.be.guibuilder.guicomp.GUIComboBox;
import com.uc4.be.guibuilder.guicomp.GUIPasswordTextField;
import com.uc4.be.guibuilder.guicomp.GUIRadioButton;
import com.uc4.be.guibuilder.guicomp.GUITextArea;
import com.uc4.be.guibuilder.guicomp.GUITextField;
import com.uc4.be.guibuilder.main.Util;
import com.uc4.be.util.DBG;
import com.uc4.be.util.StringUtil;
import com.uc4.be.xml.XmlUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.xml.sax.Attributes;

public class BeanEditorPanel extends JPanel implements IXmlContainerInfo, AttachConst {

    /**
     * Width of a "* " label, computed once; components without an asterisk get a strut of this
     * width so that select buttons and second labels to their right line up with those that have
     * one.
     */
    private static final int asteriskSpacer;

    static {
        JLabel l = new JLabel("* ");
        asteriskSpacer = l.getPreferredSize().width;
    }

    /**
     * Widgets keyed by their localized "label" attribute; a later widget with the same label
     * replaces the earlier entry.
     */
    private Map widgetMap = new HashMap();
    private JComponent lastEditComponent;
    private String title;
    // the components and labels are added to these lists
    // so that the total size can be used to layout the 
    // panel correctly
    private List labels;
    private List components;
    /**
     * Widgets whose attributes name a leftComponent; they skip the label column and are placed by
     * layoutPanel() to the right of that named component.
     */
    private List leftComponents;
    private Map componentNameMap;
    private Map attr;
    private Locale locale; // client user's locale

    /**
     * attr must not be null. componentMap is shared: layoutPanel() writes select buttons into it
     * and reads "leftComponent" targets from it.
     */
    public BeanEditorPanel(Map componentMap, Map attr, Locale locale) {
        this.componentNameMap = componentMap;
        this.attr = attr;
        this.locale = locale;
        // Gaps default to 5 pixels; verticalGap and horizontalGap arrive as strings and must parse
        // as integers, or the constructor throws NumberFormatException.
        int hGap = 5;
        int vGap = 5;
        if (attr.get("verticalGap") != null) {
            vGap = Integer.parseInt((String) attr.get("verticalGap"));
        }
        if (attr.get("horizontalGap") != null) {
            hGap = Integer.parseInt((String) attr.get("horizontalGap"));
        }
        setLayout(new AttachLayout(hGap, vGap));
        labels = new ArrayList();
        components = new ArrayList();
        leftComponents = new ArrayList();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The stored title is passed through Util.getLocaleText on every read, so setTitle keeps the
     * raw value.
     */
    public String getTitle() {
        return Util.getLocaleText(title);
    }

    /**
     * Creates the widget for one field, records it for layoutPanel() and returns it; attributes is
     * the parsed map and attrs the raw XML attributes. Radio buttons, check boxes, buttons and
     * spacers show their own text or none, so their column label is cleared. For radio buttons
     * buttonGroup must not be null, and only the first button added to a group takes
     * buttonGroupLabel, so a group of three shows the label on its first row only.
     */
    public JComponent add(Map attributes, Attributes attrs,
            ButtonGroup buttonGroup, String buttonGroupLabel) {

        JComponent editWidget = null;
        JScrollPane scrollPane = null;
        String type = (String) attributes.get("type");
        String label = Util.getLocaleText(XmlHandler.getLocaleAttr(locale, attrs, "label", type));
        if (type.equals("textField")) {
            editWidget = new GUITextField();
            if (attributes.get("columns") != null) {
                ((JTextField) editWidget).setColumns(Integer.parseInt((String) attributes.get("columns")));
            }
            // The numeric flag is read from the raw XML attributes, not the map, and only
            // right-aligns the text.
            if ("true".equals(attrs.getValue("numeric"))) {
                ((JTextField) editWidget).setHorizontalAlignment(JTextField.RIGHT);
            }
            ((JTextField) editWidget).setDocument(Util.createTextFieldDocument(attributes));
            ((JTextField) editWidget).setText(Util.getLocaleText((String) attributes.get("defaultValue")));

            // text area
        } else if (type.equals("textArea")) {
            // The text area sits in a scroll pane; its document is built from the raw XML
            // attributes and, unlike the text field documents, allows blanks.
            editWidget = new GUITextArea();
            scrollPane = new JScrollPane(editWidget);
            if (attributes.get("columns") != null) {
                ((JTextArea) editWidget).setColumns(Integer.parseInt((String) attributes.get("columns")));
            }
            if (attributes.get("rows") != null) {
                ((JTextArea) editWidget).setRows(Integer.parseInt((String) attributes.get("rows")));
            }
            XmlTextFieldDocument doc = Util.createTextFieldDocument(XmlUtil.createMapFromAttributes(attrs));
            doc.setAllowBlanks(true);
            ((JTextArea) editWidget).setDocument(doc);
            ((JTextComponent) editWidget).setText(Util.getLocaleText((String) attributes.get("defaultValue")));

            // PasswordField
        } else if (type.equals("password")) {
            editWidget = new GUIPasswordTextField();
            if (attributes.get("columns") != null) {
                ((JTextField) editWidget).setColumns(Integer.parseInt((String) attributes.get("columns")));
            }
            ((JTextField) editWidget).setDocument(Util.createTextFieldDocument(attributes));
            ((JTextField) editWidget).setText(Util.getLocaleText((String) attributes.get("defaultValue")));

            // combo box
        } else if (type.equals("comboBox")) {
            if (attributes.get("list") != null) {
                editWidget = new GUIComboBox(((List) attributes.get("list")).toArray());
            } else {
                editWidget = new GUIComboBox();
            }
            // Selection is by value: a non-editable JComboBox keeps its current selection when the
            // localized default is not among its items.
            if (attributes.get("defaultValue") != null) {

                ((JComboBox) editWidget).setSelectedItem(Util.getLocaleText((String) attributes.get("defaultValue")));
            }
            if ("true".equals(attributes.get("editable"))) {
                ((JComboBox) editWidget).setEditable(true);
            }

            // radio button
        } else if (type.equals("radioButton")) {
            JRadioButton radioButton = new GUIRadioButton(Util.getLocaleText((String) attributes.get("text")));
            editWidget = radioButton;
            label = null;
            radioButton.putClientProperty("buttonGroup", buttonGroup);
            // The action command is xmlNameValue, falling back to xmlName when that result is
            // null; the value from before the fallback is what is stored as a client property.
            String actionCmd = StringUtil.stringOf(attrs.getValue("xmlNameValue"));
            radioButton.putClientProperty("xmlNameValue", actionCmd);
            if (actionCmd == null) {
                actionCmd = attrs.getValue("xmlName");
            }
            radioButton.setActionCommand(actionCmd);
            radioButton.setSelected(Util.hasAttribute(attributes, "isSelected"));
            if (buttonGroup.getButtonCount() == 0) {
                label = buttonGroupLabel;
            }
            buttonGroup.add(radioButton);
            // check box
        } else if (type.equals("checkBox")) {
            // A check box shows its label as its own text, so the column label is null; trueValue
            // and falseValue are stored unchanged as client properties, null when absent.
            editWidget = new GUICheckBox(Util.getLocaleText((String) attributes.get("label")));
            label = null;
            if (attributes.get("defaultValue") != null) {
                ((JCheckBox) editWidget).setSelected(((String) attributes.get("defaultValue")).equalsIgnoreCase("true"));
            }
            editWidget.putClientProperty("trueValue", attributes.get("trueValue"));
            editWidget.putClientProperty("falseValue", attributes.get("falseValue"));

            // button
        } else if (type.equals("button")) {
            editWidget = new GUIButton(Util.getLocaleText((String) attributes.get("text")));
            label = null;
            // spacer
        } else if (type.equals("spacer")) {
            // Sizes are clamped to at least 1 pixel, so a width or height of 0 or below still
            // yields a 1-pixel rigid area.
            int width = Math.max(1, XmlHandler.getInt("width", attrs));
            int height = Math.max(1, XmlHandler.getInt("height", attrs));
            editWidget = (JComponent) Box.createRigidArea(new Dimension(width, height));
            label = null;
        }
        Object leftComponentName = attributes.get("leftComponent");
        JComponent comp = editWidget;
        // The scroll pane, not the text area, takes the layout slot, and carries the attributes
        // that layoutPanel() reads.
        if (scrollPane != null) {
            comp = scrollPane;
            scrollPane.putClientProperty("attributes", attributes);
            scrollPane.putClientProperty("attr", attrs);
        }
        // A widget with leftComponent is kept out of the column, so its label never appears there,
        // though it still gets the label client property.
        if (leftComponentName != null) {
            leftComponents.add(comp);
        } else {
            labels.add(label);
            components.add(comp);
        }
        editWidget.putClientProperty("label", label);
        widgetMap.put(Util.getLocaleText((String) attributes.get("label")), editWidget);
        lastEditComponent = editWidget;
        editWidget.putClientProperty("name", attributes.get("name"));
        // neverReInit and neverEnable are stored as marker objects; only their presence matters,
        // not the attribute's value.
        if (attributes.get("neverReInit") != null) {
            editWidget.putClientProperty("neverReInit", new Object());
        }
        if (attributes.get("neverEnable") != null) {
            editWidget.putClientProperty("neverEnable", new Object());
            // Text fields are made read-only rather than disabled; every other widget is disabled.
            if (editWidget instanceof JTextField) {
                ((JTextField) editWidget).setEditable(false);
            } else {
                editWidget.setEnabled(false);
            }
        }
        editWidget.putClientProperty("attributes", attributes);
        editWidget.putClientProperty("attr", attrs);
        // The connection and encryption markers are read from the raw XML attributes, which may be
        // null.
        if (attrs != null && attrs.getValue("isConnectionField") != null && (editWidget != null)) {
            editWidget.putClientProperty("isConnectionField", new Object());
        }
        if (attrs != null && attrs.getValue("isEncrypted") != null && (editWidget != null)) {
            editWidget.putClientProperty("isEncrypted", new Object());
        }
        return editWidget;
    }

    /**
     * Runs in four passes: lay out the label/component column, decorate each tagged child, place
     * the leftComponents, then apply the optional uniform height. With an empty column list it
     * returns at once, so queued leftComponents are not placed either.
     */
    public void layoutPanel() {
        Attachments ac = new Attachments();

        // The column starts at the container's top-left corner.
        ac.topAttachment = ATTACH_CONTAINER;
        ac.leftAttachment = ATTACH_CONTAINER;

        boolean rightAlign = false;
        if ("true".equals(attr.get("rightAlign"))) {
            rightAlign = true;
        }
        if (components.size() == 0) {
            return;
        }
        GuiUtil.setupColumn(this, null,
                (String[]) labels.toArray(new String[labels.size()]),
                (JComponent[]) components.toArray(new JComponent[components.size()]),
                ac, rightAlign);
        // add select buttons and second labels
        ac.topAttachment = ATTACH_OPPOSITE_COMPONENT;
        // From here on each added piece shares the top and bottom edges of its reference component
        // and sits to its right.
        ac.bottomAttachment = ATTACH_OPPOSITE_COMPONENT;
        ac.leftAttachment = ATTACH_COMPONENT;

        // Minimum and maximum preferred heights over children whose class name contains
        // useComponentToSize; the minimum starts very high so the first match replaces it.
        double lowestHeight = 9999999;
        double heightestHeight = 0;
        String widgetName = (String) attr.get("useComponentToSize");
        // getComponentCount() is re-read on each pass, so the asterisks, struts, buttons and
        // labels added inside this loop are visited too; they count for sizing when their class
        // matches, but none gets an attr property here, so they are not decorated.
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            // A case-insensitive substring test on the fully qualified class name, e.g.
            // "textfield" matches com.uc4.be.guibuilder.guicomp.GUITextField.
            if (widgetName != null && c.getClass().getName().toUpperCase().indexOf(widgetName.toUpperCase()) != -1) {
                if (c.getPreferredSize().getSize().getHeight() < lowestHeight) {
                    lowestHeight = c.getPreferredSize().getSize().getHeight();
                }
                if (c.getPreferredSize().getSize().getHeight() > heightestHeight) {
                    heightestHeight = c.getPreferredSize().getSize().getHeight();
                }
            }
            if (c instanceof JLabel || !(c instanceof JComponent)) {
                continue;
            }
            Map attr = (Map) ((JComponent) c).getClientProperty("attributes");
            Attributes attrs = (Attributes) ((JComponent) c).getClientProperty("attr");
            // Children without raw XML attributes, such as separators, get no decorations.
            if (attrs == null) {
                continue;
            }
            String componentType = attrs.getValue("type");
            JButton selectButton = null;
            Component label2 = null;
            if (attr != null && attr.get("label2") != null) {
                String s = ((String) attr.get("label2")).trim();
                // Only a label2 that is exactly "*" after trimming becomes an asterisk directly
                // beside the component; any other label2 text is added later as a separate label
                // after the spacer and any select button.
                if ("*".equals(s)) {
                    DBG.msg(this, "label2 " + label2);
                    label2 = new JLabel("* ");
                }
            }

            // Every decorated component gets either the asterisk or a strut of the same width, and
            // lastComponent always points to the rightmost piece added so far, which
            // leftComponents attach to.
            if (label2 == null) {
                label2 = Box.createHorizontalStrut(asteriskSpacer);
            }
            ((JComponent) c).putClientProperty("lastComponent", label2);
            ac.topComponent = c;
            ac.leftComponent = c;
            ac.bottomComponent = c;
            add(label2, ac);

            if (attr != null && attr.get("selectButton") != null) {
                JButton button = new GUIButton(Util.getLocaleText(XmlHandler.getLocaleAttr(locale, attrs, "selectButton", componentType)));
                ((JComponent) c).putClientProperty("lastComponent", button);
                Object sql = attr.get("sql");
                if (sql != null) {
                    button.putClientProperty("sql", sql);
                }
                selectButton = button;
                GuiUtil.setupButton(null, button);
                ac.topComponent = c;
                ac.leftComponent = label2;
                ac.bottomComponent = c;
                add(button, ac);
                // The button is published under selectButtonName in the shared map, so it can be
                // found by name, including as a leftComponent target.
                componentNameMap.put(attr.get("selectButtonName"), button);
            }
            // label2 goes to the right of the select button, if there is one
            if (attr != null && attr.get("label2") != null && !(label2 instanceof JLabel)) {
                JLabel label = new JLabel(Util.getLocaleText(XmlHandler.getLocaleAttr(locale, attrs, "label2", componentType)));
                ((JComponent) c).putClientProperty("lastComponent", label);
                ac.topComponent = c;
                if (selectButton != null) {
                    ac.leftComponent = selectButton;
                } else {
                    ac.leftComponent = label2;
                }
                ac.bottomComponent = c;
                add(label, ac);
            }
        }
        // Each queued widget goes to the right of its target's rightmost piece (second label,
        // select button or spacer); the target is looked up by its leftComponent name in
        // componentNameMap and must be present there.
        int n = leftComponents.size();
        for (int i = 0; i < n; i++) {
            JComponent c = (JComponent) leftComponents.get(i);
            Map attr = (Map) c.getClientProperty("attributes");
            Object leftComponentName = attr.get("leftComponent");
            JComponent leftComponent = (JComponent) componentNameMap.get(leftComponentName);
            if (leftComponent.getClientProperty("lastComponent") != null) {
                leftComponent = (JComponent) leftComponent.getClientProperty("lastComponent");
            }
            attr.get("topComponent");
            // Drops the attachments left over from the decoration loop before the three needed
            // here are set.
            ac.clear();
            ac.topAttachment = ATTACH_OPPOSITE_COMPONENT;
            ac.topComponent = leftComponent;
            ac.leftAttachment = ATTACH_COMPONENT;
            ac.leftComponent = leftComponent;
            ac.bottomAttachment = ATTACH_OPPOSITE_COMPONENT;
            ac.bottomComponent = leftComponent;

            add(c, ac);
        }
        // autoHeight
        int which = 0;
        // If both height flags are true the tallest height wins, because it is checked second.
        if ("true".equals(attr.get("useShortestComponentAsComponentHeight"))) {
            which = 1;
        }
        if ("true".equals(attr.get("useHeightestComponentAsComponentHeight"))) {
            which = 2;
        }
        // Applies to every child, not only matched ones: e.g. matched heights of 20 and 26 with
        // the shortest flag set give every child a preferred height of 20 while keeping its own
        // width.
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            Dimension dm = c.getPreferredSize();
            double height = 0;
            if (which == 1) {
                height = lowestHeight;
            }
            if (which == 2) {
                height = heightestHeight;
            }
            dm = new Dimension((int) dm.getWidth(), (int) height);
            if (which != 0) {
                ((JComponent) c).setPreferredSize(dm);
            }
        }
    }

    /**
     * widgetMap and lastEditComponent keep their contents.
     */
    public void clear() {
        // New lists let the next add() and layoutPanel() start a fresh form, and removeAll() also
        // drops the decorations layoutPanel() added.
        labels = new ArrayList();
        components = new ArrayList();
        leftComponents = new ArrayList();
        removeAll();
        putClientProperty("hasChangeListeners", Boolean.FALSE);
    }

    /**
     * The widget from the most recent add() call; addSeparator() does not change it.
     */
    public JComponent getLastEditComponent() {
        return lastEditComponent;
    }

    /**
     * The separator goes into components with an empty label, so later labels keep their rows.
     */
    public void addSeparator() {
        labels.add(null);
        components.add(new JSeparator());
    }

    public static void main(String[] args) throws Exception {
    }
}
