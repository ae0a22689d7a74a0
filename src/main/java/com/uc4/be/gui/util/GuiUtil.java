package com.uc4.be.gui.util;

import com.compaq.zso.AttachConst;
import com.compaq.zso.AttachLayout;
import com.compaq.zso.Attachments;
import com.uc4.be.gui.remote.RAGuiApplyException;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Msgs;
import com.uc4.be.util.StringUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * class that provides some static GUI utility functions
 * 
 */
public class GuiUtil implements AttachConst {

  public static final String BUTTON_GROUP = "buttonGroup";
  public static final String HAS_ICONS = "hasIcons";
  /**
   * Measured once from one-letter components; getMaxWidth keeps these heights and replaces only
   * the width.
   */
  protected static final Dimension labelSize = new JLabel("A").getPreferredSize();
  protected static final Dimension buttonSize = new JButton("A").getPreferredSize();
  protected static final JLabel sizeLabel = new JLabel("A");
  protected static final JButton sizeButton = new JButton("A");

  public static Locale toLocale(String lang) {
    // lang must have at most three underscore-separated parts, or the array copy fails. "en_US"
    // gives Locale("en", "US", ""). split always returns at least one element, so the language
    // slot is never left null.
    String[] parts = lang.split("_");
    String[] fields = { null, "", "" };
    System.arraycopy(parts, 0, fields, 0, parts.length);
    return new Locale(fields[0], fields[1], fields[2]);
  }

  /**
   * set preferred width of a component, keeping height
   * 
   * @param c
   *          component to set preferred width for
   */
  public static void setPreferredWidth(JComponent c, int width) {
    // The height is taken from the current preferred size.
    c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));
  }

  /**
   * set number of visible rows in a table
   * 
   * @param table
   *          table whose visible rows should be set
   * @param rows
   *          number of visible rows
   */
  public static void setVisibleRows(JTable table, int rows) {
    Dimension d = table.getPreferredScrollableViewportSize();
    // Only the height changes. For example, 10 rows of height 16 with a row margin of 1 give 161.
    d.height = rows * table.getRowHeight() + table.getRowMargin();
    table.setPreferredScrollableViewportSize(d);
  }

  /**
   * set width of a column in characters
   * 
   * @param table
   *          the table to be modified
   * @param columnName
   *          the name of the column
   * @param preferredWidth
   *          number of characters
   */
  public static void setColumnWidth(JTable table, Object columnName, int preferredWidth) {
    setColumnWidth(table, columnName, preferredWidth, 0);
  }

  /**
   * set width of a column in characters
   * 
   * @param table
   *          the table to be modified
   * @param columnName
   *          the name of the column
   * @param preferredWidth
   *          number of characters for preferred column width
   * @param maxWidth
   *          number of characters for max column width
   */
  public static void setColumnWidth(JTable table, Object columnName, int preferredWidth, int maxWidth) {
    try {
      TableColumn tc = table.getColumn(columnName);

      DefaultTableCellRenderer widthLabel = new DefaultTableCellRenderer();
      widthLabel.setFont(table.getFont());
      // The column width is the width of preferredWidth 'X' characters in the table font plus the
      // column margin; maxWidth 0 or less leaves the maximum unchanged.
      char chars[] = new char[preferredWidth];
      Arrays.fill(chars, 'X');
      widthLabel.setText(new String(chars));

      int margin = table.getColumnModel().getColumnMargin();
      int width = widthLabel.getPreferredSize().width;
      tc.setPreferredWidth(width + margin);
      if (maxWidth > 0) {
        chars = new char[maxWidth];
        Arrays.fill(chars, 'X');
        widthLabel.setText(new String(chars));
        margin = table.getColumnModel().getColumnMargin();
        width = widthLabel.getPreferredSize().width;
        tc.setMaxWidth(width + margin);
      }
    } catch (IllegalArgumentException e) {
      DBG.msg(GuiUtil.class, "column not found: " + columnName);
    }
  }

  /**
   * set minimum viewable width of a table in characters
   * 
   * @param table
   *          the table to be modified
   * @param width
   *          number of characters
   */
  public static void setTableWidth(JTable table, int width) {
    FontMetrics fm = table.getFontMetrics(table.getFont());
    Dimension d = table.getPreferredScrollableViewportSize();
    // The width of the character '8' times the count. For example, 7 pixels times 40 characters
    // give 280. The height is kept.
    d.width = fm.charWidth('8') * width;
    table.setPreferredScrollableViewportSize(d);
  }

  /**
   * set width of a column to match width of the column's largest element
   * 
   * @param table
   *          table whose column width should be set
   * @param identifier
   *          object that identifies the column whose width should be set
   * @return the resulting preferred width of the column
   */
  public static int setColumnDataWidth(JTable table, Object identifier) {
    DefaultTableCellRenderer widthLabel = new DefaultTableCellRenderer();
    widthLabel.setFont(table.getTableHeader().getFont());

    int maxWidth = 0;
    TableColumn tc = table.getColumn(identifier);

    // first consider strlen of header
    widthLabel.setText(tc.getHeaderValue().toString());
    maxWidth = widthLabel.getPreferredSize().width;

    // now search the table contents
    widthLabel.setFont(table.getFont());
    int modelIndex = tc.getModelIndex();
    // The table model must be a DefaultTableModel. Rows are read by the model index because the
    // data vector is in model column order, not view order.
    List data = ((DefaultTableModel) table.getModel()).getDataVector();
    int n = data.size();
    for (int i = 0; i < n; i++) {
      List row = (List) data.get(i);
      Object value = row.get(modelIndex);
      if (value != null) {
        widthLabel.setText(value.toString());
        int width = widthLabel.getPreferredSize().width;
        if (width > maxWidth) {
          maxWidth = width;
        }
      }
    }
    // The result includes the column margin, so it is the measured text width plus the margin.
    tc.setPreferredWidth(maxWidth + table.getColumnModel().getColumnMargin());
    return tc.getPreferredWidth();
  }

  /**
   * set label associated with a component
   * 
   * @param prefix
   *          prefix for translation to label text
   * @param c
   *          component to associate label with
   * @param label
   *          label belonging to the component
   */
  public static JComponent setLabelFor(String prefix, JComponent c, JLabel label) {
    if (label != null) {
      Object obj;
      // A panel carrying a "component" client property is unwrapped first, then a scroll pane is
      // replaced by its view. The label is attached to the innermost component, which is also
      // returned.
      if (c instanceof JPanel && (obj = c.getClientProperty("component")) != null)
        c = (JComponent) obj; // panel wrapping the actual component

      // handle JScrollPane case
      if (c instanceof JScrollPane) {
        c = (JComponent) ((JScrollPane) c).getViewport().getView();
      }
      label.setLabelFor(c);
      c.putClientProperty("label", label);
      c.putClientProperty("jlabel", label);
      // The component takes the label's name, which createLabels sets to the untranslated key.
      c.setName(label.getName());
      label.setVisible(c.isVisible()); // label visibility follows the component
    }
    return c;
  }

  /**
   * set button text, tool tip, and icon
   * 
   * @param button
   *          button to receive title/tooltip/icon
   * @param text
   *          button text
   * @param iconName
   *          name of icon
   * @param toolTip
   *          button tool tip
   */
  public static void setupButton(AbstractButton button, String text, String iconName, String toolTip) {
    button.setText(Labels.xlate(text));
    if (toolTip != null) {
      button.setToolTipText(Labels.xlate("TT_" + toolTip)); // TT_ for "ToolTip"
    }
    if (iconName != null) {
      button.setIcon(Icons.getIcon(iconName));
    }
  }

  /**
   * set button text and icon
   * 
   * @param button
   *          button to receive title/icon
   * @param text
   *          button text
   * @param iconName
   *          name of icon
   */
  public static void setupButton(AbstractButton button, String text, String iconName) {
    setupButton(button, text, iconName, null);
  }

  /**
   * set button text
   * 
   * @param button
   *          button to receive title
   * @param text
   *          button text
   */
  public static void setupButton(AbstractButton button, String text) {
    setupButton(button, text, null, null);
  }

  /**
   * set button text, tool tip, and icon
   * 
   * @param button
   *          button to receive title/tooltip/icon
   * @param prefix
   *          prefix for lookup
   */
  public static void setupButton(String prefix, AbstractButton button) {
    // The button's current, untranslated text is the lookup key for text, mnemonic, icon, tool tip
    // and accelerator. It is kept as the name because the text is replaced just below.
    String text = button.getText();
    String key = text;
    // When MESSAGE_PROPERTIES is present in the thread context, mnemonics, tool tips and
    // accelerators are not looked up.
    boolean isRA = ThreadContext.getValue("MESSAGE_PROPERTIES") != null;

    button.setText(Labels.xlate(prefix, key));
    button.setName(key); // save original label for later processing
    if (!isRA) {
      char mnemonic = Labels.getInstance().getMnemonic(prefix, key);
      if (mnemonic != AbstractLabels.MNEMONIC_NOT_FOUND) {
        button.setMnemonic(mnemonic);
      }
    }
    Action action = button.getAction();
    if (button instanceof JButton || button instanceof JMenuItem && !(button instanceof JMenu)) {
      String iconName = null;
      Icon icon = null;
      // A JButton gets a looked-up icon by default. A JMenuItem gets one only if HAS_ICONS is TRUE
      // on the item or its action. JMenu is excluded from the icon handling entirely.
      boolean hasIcon = button instanceof JButton ? true : false;

      if (button instanceof JMenuItem) { // check for hasIcons property
        hasIcon = Boolean.TRUE.equals(button.getClientProperty(HAS_ICONS)) || action != null && Boolean.TRUE.equals(action.getValue(HAS_ICONS));
      }

      if (action != null && action.getValue(Action.SMALL_ICON) != null) {
        // icon already defined, don't mess with it
        hasIcon = false;
        icon = (Icon) action.getValue(Action.SMALL_ICON);
      }
      if (hasIcon) {
        iconName = Labels.getInstance().getIconName(prefix, key);
      }
      if (iconName != null) {
        icon = Icons.getIcon(iconName);
        button.setIcon(icon);
      }
      // The icon is written back to the action so the action and the button show the same icon.
      if (action != null && icon != null) {
        action.putValue(Action.SMALL_ICON, icon);
      }
    }

    String tip = null;
    if (!isRA) {
      tip = StringUtil.stringOf(Labels.getInstance().getToolTip(prefix, key));
      if (tip != null) {
        button.setToolTipText(tip);
      }
    }
    if (!isRA && button instanceof JMenuItem) {
      JMenuItem item = (JMenuItem) button;
      String accelerator = Labels.getInstance().getAccelerator(prefix, key);
      if (accelerator != null) {
        // The stored accelerator only holds the key part, e.g. "S" becomes the KeyStroke for
        // "control S".
        item.setAccelerator(KeyStroke.getKeyStroke("control " + accelerator));
      }
      // Menu items without a tool tip entry have any earlier tool tip removed.
      if (tip == null) {
        button.setToolTipText(null);
      }
    } else if (button instanceof JButton) {
      // This compares the untranslated key, so only a button whose original text is "OK" becomes
      // the default button.
      if ("OK".equals(text)) {
        setDefaultButton((JButton) button);
      }
    }
    // Buttons inside a tool bar show no text.
    if (button.getParent() instanceof JToolBar) {
      button.setText(null);
      if (action != null) {
        String s = Labels.xlate(prefix, key);
        if (tip != null) {
          s = tip;
        }
        action.putValue(Action.SHORT_DESCRIPTION, s);
      }
    }
  }

  /**
   * set titles, tool tips, and icons for a number of buttons
   * 
   * @param prefix
   *          used for lookup
   * @param buttons
   *          array of buttons to receive title/tooltip/icon
   */
  public static void setupButtons(String prefix, AbstractButton buttons[]) {
    int n = buttons.length;
    for (int i = 0; i < n; i++) {
      setupButton(prefix, buttons[i]);
    }
  }

  /**
   * set titles, tool tips, and icons for a number of buttons
   * 
   * @param prefix
   *          used for lookup
   * @param strings
   *          strings for buttons
   */
  public static JButton[] setupButtons(String prefix, String strings[]) {
    JButton buttons[] = new JButton[strings.length];
    // All buttons share one preferred size: the widest translated text plus 20 pixels.
    Dimension size = getMaxWidth(prefix, strings, JButton.class);
    size.width += 20;

    for (int i = 0; i < strings.length; i++) {
      buttons[i] = new JButton(strings[i]);
      buttons[i].setPreferredSize(size);
      setupButton(prefix, buttons[i]);
    }
    return buttons;
  }

  /**
   * create a panel containing buttons
   * 
   * @param labels
   *          elements of array are labels for individual buttons
   */
  public static JPanel setupButtonPanel(String[] labels) {
    return setupButtonPanel(null, labels);
  }

  /**
   * create a panel containing buttons
   * 
   * @param labels
   *          elements of array are labels for individual buttons
   * @param prefix
   *          used for labes/tip lookup
   */
  public static JPanel setupButtonPanel(String prefix, String[] labels) {
    return setupButtonPanel(prefix, labels, false);
  }

  /**
   * create a panel containing buttons
   * 
   * @param labels
   *          elements of array are labels for individual buttons
   * @param prefix
   *          used for labes/tip lookup
   * @param vertical
   *          if true, buttons are arranged vertically
   */
  public static JPanel setupButtonPanel(String prefix, String[] labels, boolean vertical) {
    JPanel panel;
    if (vertical) {
      panel = new JPanel(new AttachLayout(5, 0));
    } else {
      panel = new JPanel(new AttachLayout());
    }
    Attachments ac = new Attachments();
    JButton buttons[] = setupButtons(prefix, labels);

    int n = buttons.length;
    for (int i = 0; i < n; i++) {
      // labels must be non-empty and free of nulls. A button with an empty label is narrowed by
      // its left margin.
      if (labels[i].length() == 0) {
        Dimension size = buttons[i].getSize();
        Insets margin = buttons[i].getMargin();
        size.width -= margin.left;
        buttons[i].setSize(size);
      }
    }

    // The first button gets its own attachments. Every later button shares one set, with a top
    // offset of 5 when vertical.
    ac.topAttachment = ATTACH_CONTAINER;
    ac.leftAttachment = ATTACH_CONTAINER;
    panel.add(buttons[0], ac);
    if (vertical) {
      ac.topAttachment = ATTACH_COMPONENT;
      ac.topOffset = 5;
    } else {
      ac.leftAttachment = ATTACH_COMPONENT;
    }
    for (int i = 1; i < labels.length; i++) {
      panel.add(buttons[i], ac);
    }
    return panel;
  }

  public static JToggleButton[] getToggleButtons(Container panel) {
    JToggleButton buttons[] = new JToggleButton[panel.getComponentCount()];
    // Every child must be a JToggleButton, or the array copy throws ArrayStoreException.
    System.arraycopy(panel.getComponents(), 0, buttons, 0, buttons.length);
    return buttons;
  }

  public static JButton[] getButtons(Container panel) {
    JButton buttons[] = new JButton[panel.getComponentCount()];
    // Every child must be a JButton, or the array copy throws ArrayStoreException.
    System.arraycopy(panel.getComponents(), 0, buttons, 0, buttons.length);
    return buttons;
  }

  /**
   * create labels
   * 
   * @param prefix
   *          for labes lookup
   * @param text
   *          elements of array are labels
   */
  public static JLabel[] createLabels(String prefix, String text[]) {
    JLabel labels[] = new JLabel[text.length];
    Dimension size = getMaxWidth(prefix, text, JLabel.class);
    int n = text.length;
    for (int i = 0; i < n; i++) {
      labels[i] = new JLabel(Labels.xlate(prefix, text[i]));
      // The name keeps the untranslated key. All labels get the same preferred size, from the
      // widest translated text.
      labels[i].setName(text[i]);
      labels[i].setPreferredSize(size); // force tight fit
    }
    return labels;
  }

  /**
   * organize components in a column. Each component becomes the subject of the label at the same index in the label array.
   * 
   * @param prefix
   *          for label lookup
   * @param labels
   *          Enterprise attribute label array
   * @return component grouped in a column
   */
  public static JPanel setupLeftColumn(String prefix, String[] labels, JComponent[] components) {
    return setupLeftColumn(prefix, labels, components, (String) null);
  }

  /**
   * organize components in a column. Each component becomes the subject of the label at the same index in the label array.
   * 
   * @param prefix
   *          for label lookup
   * @param labels
   *          Enterprise attribute label array
   * @param title
   *          for titled border
   * @return component grouped in a column
   */
  public static JPanel setupLeftColumn(String prefix, String[] labels, JComponent[] components, String title) {
    return setupLeftColumn(prefix, labels, components, title, true);
  }

  public static JPanel setupLeftColumn(String prefix, String[] labels, JComponent[] components, String title, boolean rightAlign) {
    // The single flag is applied to every component.
    boolean[] rightAligned = new boolean[components.length];
    Arrays.fill(rightAligned, rightAlign);
    return setupLeftColumn(prefix, labels, components, title, rightAligned);
  }

  public static JPanel setupLeftColumn(String prefix, String[] labels, JComponent[] components, boolean[] rightAlign) {
    return setupLeftColumn(prefix, labels, components, null, rightAlign);
  }

  public static JPanel setupLeftColumn(String prefix, String[] labels, JComponent[] components, boolean rightAlign) {
    return setupLeftColumn(prefix, labels, components, null, rightAlign);
  }

  /**
   * organize components in a column. Each component becomes the subject of the label at the same index in the label array.
   * 
   * @param prefix
   *          for label lookup
   * @param labels
   *          Enterprise attribute label array
   * @param title
   *          for titled border
   * @param rightAlign
   *          array entry is true if component is to be right-justified
   * @return component grouped in a column
   */
  public static JPanel setupLeftColumn(String prefix, String[] labels, JComponent[] components, String title, boolean[] rightAlign) {
    JPanel panel = new JPanel(new AttachLayout());
    setupLeftColumn(panel, prefix, labels, components, title, rightAlign);
    return panel;
  }

  public static void setupLeftColumn(JPanel panel, String prefix, String[] labels, JComponent[] components, String title, boolean[] rightAlign) {
    Attachments ac = new Attachments();
    ac.topAttachment = ATTACH_CONTAINER;
    ac.leftAttachment = ATTACH_CONTAINER;

    if (title != null) {
      panel.setBorder(BorderFactory.createTitledBorder(Labels.xlate(prefix, title)));
    }
    setupColumn(panel, prefix, labels, components, ac, rightAlign);
  }

  public static JPanel setupColumn(String prefix, String[] labels, JComponent[] components, Attachments ac) {
    return setupColumn(prefix, labels, components, null, ac);
  }

  public static JPanel setupColumn(String prefix, String[] labels, JComponent[] components, String title, Attachments ac) {
    return setupColumn(prefix, labels, components, title, ac, true);
  }

  public static JPanel setupColumn(String prefix, String[] labels, JComponent[] components, String title, Attachments ac, boolean rightAlign) {
    JPanel panel = new JPanel(new AttachLayout());
    if (title != null) {
      panel.setBorder(BorderFactory.createTitledBorder(Labels.xlate(prefix, title)));
    }
    setupColumn(panel, prefix, labels, components, ac, rightAlign);
    return panel;
  }

  public static void setupColumn(Container panel, String prefix, String[] labels, JComponent[] components, Attachments ac, boolean rightAlign) {
    boolean[] rightAligned = new boolean[components.length];
    Arrays.fill(rightAligned, rightAlign);
    setupColumn(panel, prefix, labels, components, ac, rightAligned);
  }

  /**
   * organize components in a column. Each component becomes the subject of the label at the same index in the label array.
   * 
   * @param panel
   *          Layout will take place on this component.
   * @param prefix
   *          for label lookup
   * @param labels
   *          Enterprise attribute label array
   * @param ac
   *          container attachments
   * @param rightAlign
   *          array entry is true if component is to be right-justified
   */
  public static void setupColumn(Container panel, String prefix, String[] labels, JComponent[] components, Attachments ac, boolean rightAlign[]) {
    // All changes below go to the object returned by ac.clone(), not to the caller's reference.
    ac = (Attachments) ac.clone();
    JLabel[] labelC = null;
    if (labels != null) {
      labelC = createLabels(prefix, labels);
      // An empty label array is handled like no labels at all.
      if (labelC.length == 0) {
        labelC = null;
      }
    }

    int rightAttachment = ac.rightAttachment;
    if (labelC != null) {
      // The first label takes the caller's attachments without the right attachment. The first
      // component is then tied to that label's top and left, and gets the caller's right
      // attachment back.
      ac.rightAttachment = ATTACH_NONE;
      panel.add(labelC[0], ac);

      ac.clear();
      ac.topAttachment = ATTACH_OPPOSITE_COMPONENT;
      ac.leftAttachment = ATTACH_COMPONENT;
      ac.topComponent = labelC[0];
      ac.leftComponent = labelC[0];
      ac.rightAttachment = rightAttachment;
    }
    // components[0] must be non-null, unlike later entries, which are skipped when null.
    panel.add(components[0], ac);
    if (labelC != null) {
      setLabelFor(prefix, components[0], labelC[0]);
    }
    if (components[0] instanceof AbstractButton) {
      setupButton(prefix, (AbstractButton) components[0]);
    }

    ac.clear();
    ac.topAttachment = ATTACH_COMPONENT;
    ac.leftAttachment = ATTACH_OPPOSITE_COMPONENT;

    int n = components.length;
    for (int i = 1; i < n; i++) {
      if (components[i] == null) {
        continue;
      }
      // rightAlign must have at least components.length entries.
      if (rightAlign[i]) {
        ac.rightAttachment = ATTACH_OPPOSITE_COMPONENT;
      } else {
        ac.rightAttachment = rightAttachment;
      }
      panel.add(components[i], ac);
      if (labelC != null && labelC.length > i && labelC[i] != null) {
        setLabelFor(prefix, components[i], labelC[i]);
      }
      if (components[i] instanceof AbstractButton) {
        setupButton(prefix, (AbstractButton) components[i]);
      }
    }
    // Labels are added after the components because each label's top is tied to the component at
    // the same index. Left and right are tied to the first label, so all labels share its column.
    if (labelC != null) {
      ac.clear();
      ac.topAttachment = ATTACH_OPPOSITE_COMPONENT;
      ac.leftAttachment = ATTACH_OPPOSITE_COMPONENT;
      ac.rightAttachment = ATTACH_OPPOSITE_COMPONENT;
      ac.leftComponent = labelC[0];
      ac.rightComponent = labelC[0];
      int label_n = labelC.length;
      for (int i = 1; i < label_n; i++) {
        if (labelC[i] == null) {
          continue;
        }
        if (i < components.length && components[i] != null) // component might be null
        {
          ac.topAttachment = ATTACH_OPPOSITE_COMPONENT;
          ac.topComponent = components[i];
          ac.topOffset = 0;
        } else {
          ac.topAttachment = ATTACH_COMPONENT;
          ac.topOffset = -6;
          ac.topComponent = labelC[i - 1];
        }
        panel.add(labelC[i], ac);
      }
    }
  }

  public static Container setupToggleButtons(String prefix, String[] names, boolean rb, String title) {
    return setupToggleButtons(prefix, names, rb, true, title);
  }

  public static Container setupToggleButtons(String prefix, String[] names, boolean rb, boolean vertical, String title) {
    JToggleButton[] buttons = new JToggleButton[names.length];

    int n = names.length;
    for (int i = 0; i < n; i++) {
      if (rb) {
        buttons[i] = new JRadioButton(names[i]);
        // use first character as action command
        buttons[i].setActionCommand(names[i].substring(0, 1));
      } else {
        buttons[i] = new JCheckBox(names[i]);
      }
    }
    return setupToggleButtons(prefix, buttons, rb, vertical, title);
  }

  public static Container setupToggleButtons(String prefix, Component[] buttons, boolean rb, String title) {
    return setupToggleButtons(prefix, buttons, rb, true, title);
  }

  /**
   * create a group of radio buttons or check boxes.
   * 
   * @param prefix
   *          for lookup
   * @param buttons
   *          array of buttons
   * @param rb
   *          if true, radio group, otherwise, check group
   * @param title
   *          for titled border
   * @return panel containing buttons
   */
  public static Container setupToggleButtons(String prefix, Component buttons[], boolean rb, boolean vertical, String title) {
    JPanel panel = new JPanel();

    int axis = vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS;
    panel.setLayout(new BoxLayout(panel, axis));

    if (title != null) {
      panel.setBorder(BorderFactory.createTitledBorder(Labels.xlate(prefix, title)));
    }
    ButtonGroup bg = null;
    if (rb) {
      bg = new ButtonGroup();
      // Kept as a client property so getButtonGroup can find the group from the panel later.
      panel.putClientProperty(BUTTON_GROUP, bg); // remember button group for later
    }
    int n = buttons.length;
    for (int i = 0; i < n; i++) {
      Component c = buttons[i];
      AbstractButton b = null;
      if (c instanceof AbstractButton) {
        b = (AbstractButton) c;
      }
      // Null entries are skipped. Non-button components are added to the panel but never to the
      // group.
      if (c != null) {
        if (b != null) {
          setupButton(prefix, b);
        }
        panel.add(c);
        if (rb && b != null) {
          bg.add(b);
        }
      }
    }
    // make the panel at least as wide as the titled border needs
    if (title != null) {
      // The preferred width is raised to the title width plus the border's left and right insets.
      // For example, a title of 120 with insets 5 and 5 makes a 100 wide panel 130 wide.
      Dimension pSize = panel.getPreferredSize();
      TitledBorder border = (TitledBorder) panel.getBorder();
      Dimension tSize = border.getMinimumSize(panel);
      Insets insets = border.getBorderInsets(panel);
      if (pSize.width < tSize.width + insets.left + insets.right) {
        pSize.width = tSize.width + insets.left + insets.right;
        panel.setPreferredSize(pSize);
      }
    }
    return panel;
  }

  public static ButtonGroup getButtonGroup(Container panel) {
    ButtonGroup bg = null;
    if (panel instanceof JComponent)
    {
      // Null unless the panel was built by setupToggleButtons as a radio group.
      bg = (ButtonGroup) ((JComponent) panel).getClientProperty(BUTTON_GROUP);
    }
    return bg;
  }

  /**
   * get selected value for a button group
   * 
   * @param bg
   *          button group
   * @return selected value
   */
  public static String getSelection(ButtonGroup bg) {
    String selection = null;
    ButtonModel model = bg.getSelection();
    // Returns null when nothing in the group is selected.
    if (model != null) {
      selection = StringUtil.stringOf(model.getActionCommand());
    }
    return selection;
  }

  /**
   * get selected button of a button group
   * 
   * @param bg
   *          button group
   * @return selected button
   */
  public static JRadioButton getSelectedButton(ButtonGroup bg) {
    JRadioButton button = null;
    ButtonModel bm = bg.getSelection();
    if (bm != null) {
      // Every element of the group must be a JRadioButton.
      for (Enumeration iter = bg.getElements(); iter.hasMoreElements();) {
        JRadioButton rb = (JRadioButton) iter.nextElement();
        if (rb.getModel() == bm) {
          button = rb;
          break;
        }
      }
    }
    return button;
  }

  /**
   * select a radio button among all in a group
   * 
   * @param bg
   *          button group
   * @param cmd
   *          action command associated with button
   */
  public static void setRB(ButtonGroup bg, String cmd) {
    setRB(bg, cmd, false);
  }

  public static void setRB(ButtonGroup bg, String cmd, boolean enable) {
    for (Enumeration en = bg.getElements(); en.hasMoreElements();) {
      JRadioButton rb = (JRadioButton) en.nextElement();
      if (enable) {
        rb.setEnabled(true);
      }
      // Buttons whose action command StringUtil.stringOf maps to null are selected when cmd is
      // null. Enabling only ever turns buttons on, and if nothing matches the selection stays as
      // it was. Every element must be a JRadioButton.
      if (StringUtil.stringOf(rb.getActionCommand()) == null) { // null action command treated like 'None'
        if (cmd == null) {
          rb.setSelected(true);
        }
      } else if (rb.getActionCommand().equals(cmd)) {
        rb.setSelected(true);
      }
    }
  }

  /**
   * select a radio button among all in a group
   * 
   * @param bg
   *          button group
   * @param cmd
   *          action command associated with button
   * @param defaultCmd
   *          action command associated with default button
   */
  public static void setRB(ButtonGroup bg, String cmd, String defaultCmd) {
    if (cmd == null) {
      cmd = defaultCmd;
    }
    setRB(bg, cmd);
  }

  /**
   * deselect and disable all buttons in a button group
   * 
   * @param bg
   *          button group
   */
  public static void clearRB(ButtonGroup bg) {
    Enumeration enumer = bg.getElements();
    List buttons = new ArrayList();
    while (enumer.hasMoreElements()) {
      buttons.add(enumer.nextElement());
    }

    // A selected button cannot be deselected while it is still in its ButtonGroup, so every button
    // is taken out of the group first, then deselected and disabled, then put back. The buttons
    // are copied into a list so the group is not changed while its enumeration is walked.
    int removeCount = buttons.size();
    for (int i = 0; i < removeCount; i++) {
      AbstractButton button = (AbstractButton) buttons.get(i);
      bg.remove(button);
    }
    int disableCount = buttons.size();
    for (int i = 0; i < disableCount; i++) {
      AbstractButton button = (AbstractButton) buttons.get(i);
      button.setSelected(false);
      button.setEnabled(false);
    }
    int restoreCount = buttons.size();
    for (int i = 0; i < restoreCount; i++) {
      bg.add((AbstractButton) buttons.get(i));
    }
  }

  /**
   * initialize a JMenu
   * 
   * @param prefix
   *          for lookup
   * @param menu
   *          menu to setup
   */
  public static void setupMenu(String prefix, JMenu menu) {
    setupMenu(prefix, menu, false);
  }

  public static void setupMenu(String prefix, JMenu menu, boolean itemsOnly) {
    DBG.msg(GuiUtil.class, "setupMenu " + menu.getName());
    if (!itemsOnly) {
      setupButton(prefix, menu);
    }

    // only an explicit setting on the menu is passed on to its items
    Object hasIcons = menu.getClientProperty(HAS_ICONS);
    Component[] items = menu.getMenuComponents();
    int n = items.length;
    for (int i = 0; i < n; i++) {
      Component item = items[i];
      if (item instanceof AbstractButton) {
        // The original text is stored as the name before setupButton translates it.
        item.setName(((AbstractButton) item).getText()); // save original label for later processing
        if (hasIcons != null) // explicitly set on menu?
        {
          ((AbstractButton) item).putClientProperty(HAS_ICONS, hasIcons);
        } else
        {
          ((AbstractButton) item).setIcon(null);
        }
        setupButton(prefix, (AbstractButton) item);
      }
      // Submenus are processed recursively; the submenu itself was set up just above.
      if (item instanceof JMenu) {
        setupMenu(prefix, (JMenu) item, true);
      }
    }
  }

  public static void setupMenuBar(String prefix, JMenuBar menuBar) {
    MenuElement[] menus = menuBar.getSubElements();
    int n = menus.length;
    for (int i = 0; i < n; i++) {
      MenuElement element = menus[i];
      if (element instanceof JMenu) {
        JMenu menu = (JMenu) element;
        menu.setName(menu.getText());
        setupMenu(prefix, menu);
      }
    }
  }

  /**
   * set a button to be the default button for its root pane
   * 
   * @param button
   *          button to be made the default button
   */
  public static void setDefaultButton(JButton button) {
    button.addAncestorListener(new AncestorAdapter() {
      public void ancestorAdded(AncestorEvent e) {
        DBG.msg(this, e.toString());
        // This runs on every ancestor change until the button sits under a root pane; only then is
        // the listener removed, so the default button is set at most once per call.
        final JRootPane rootPane = button.getRootPane();
        if (rootPane != null) {
          e.getComponent().removeAncestorListener(this);
          SwingUtilities.invokeLater(new Runnable() {
            // The root pane's default button is set on the fifth queued run: n counts 4, 3, 2, 1
            // and is 0 on the fifth. The root pane captured here is kept even if the button is
            // moved later.
            int n = 4;

            public void run() {
              if (n-- <= 0) {
                rootPane.setDefaultButton(button);
              } else {
                SwingUtilities.invokeLater(this);
              }
            }
          });
        }
      }
    });
  }

  /**
   * set frame cursor to wait cursor
   * 
   * @return old cursor
   */
  public static Cursor setWaitCursor(Component c) {
    Cursor oldCursor = null;
    // setWaitCursor and restoreCursor each resolve the target through getParentWindow, so both
    // must get the same component. Returns null when no parent is found, and restoreCursor then
    // does nothing.
    Container parent = getParentWindow(c);

    if (parent != null) {
      oldCursor = parent.getCursor();
      parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    return oldCursor;
  }

  /**
   * if oldCursor is not null, restore it
   * 
   * @param oldCursor
   *          old cursor, provided by setWaitCursor
   */
  public static void restoreCursor(Component c, Cursor oldCursor) {
    if (oldCursor != null) {
      Container parent = getParentWindow(c);
      if (parent != null) {
        parent.setCursor(oldCursor);
      }
    }
  }

  public static Container getParentWindow(Component c) {
    if (c == null) {
      return null;
    }
    // Search order: a JFrame itself, a JInternalFrame or JDesktopPane itself, otherwise the
    // enclosing internal frame, then option pane, desktop pane, and finally the window. Returns
    // null if none is found.
    if (c instanceof JFrame) {
      return (JFrame) c;
    }

    Container parent = null;
    if (c instanceof JInternalFrame || c instanceof JDesktopPane) {
      parent = (Container) c;
    } else {
      parent = SwingUtilities.getAncestorOfClass(JInternalFrame.class, c);
    }

    if (parent == null) {
      parent = SwingUtilities.getAncestorOfClass(JOptionPane.class, c);
    }
    if (parent == null) {
      parent = SwingUtilities.getAncestorOfClass(JDesktopPane.class, c);
    }
    if (parent == null) {
      parent = SwingUtilities.windowForComponent(c);
    }
    return parent;
  }

  /**
   * right justify a container, most commonly a panel of buttons.
   * 
   * @param buttonPanel
   *          container to be right justified
   * @return a container that right justifies its contents
   */
  public static Container rightJustify(Container buttonPanel) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel.add(buttonPanel);
    return panel;
  }

  /**
   * increase font size of a text component
   * 
   * @param tc
   *          text component
   * @param incr
   *          text size increase (>0) or decrease (<0)
   */
  public static void largerFont(JTextComponent tc, int incr) {
    // For example, a 12 point font with incr 2 becomes 14 point.
    tc.setFont(tc.getFont().deriveFont(tc.getFont().getSize2D() + incr));
  }

  public static Container setupUpDownPanel() {
    return setupButtonPanel(null, new String[] { "Up", "Down" }, true);
  }

  /**
   * get max width of strings for each of several classes
   * 
   * @param prefix
   *          for label lookup
   * @param strings
   *          strings to get width for
   * @param clazz
   *          class for which width is to be found
   * @return max width
   */
  public static synchronized Dimension getMaxWidth(String prefix, String[] strings, Class clazz) {
    // Synchronized because it changes the text of the shared static sizeLabel and sizeButton to
    // measure. The height comes from a one-letter component and only the width is replaced, so all
    // strings yield one common size. Null entries are skipped; if all are null the width is 0.
    int maxWidth = 0;
    Dimension size = null;
    Component c = null;
    if (clazz == JLabel.class) {
      c = sizeLabel;
      size = new Dimension(labelSize);
    } else if (clazz == JButton.class) {
      c = sizeButton;
      size = new Dimension(buttonSize);
    }
    for (int i = 0; i < strings.length; i++) {
      if (strings[i] != null) {

        if (clazz == JLabel.class) {
          sizeLabel.setText(Labels.xlate(prefix, strings[i]));
        } else if (clazz == JButton.class) {
          sizeButton.setText(Labels.xlate(prefix, strings[i]));
        } else {
          DBG.msg(GuiUtil.class, "getMaxWidth: class not supported " + clazz);
          return null;
        }

        int width = c.getPreferredSize().width;
        if (width > maxWidth) {
          maxWidth = width;
        }
      }
    }
    size.width = maxWidth;
    return size;
  }

  public static int getMaxWidth(Component[] components) {
    // Returns -1 for an empty array.
    int width = -1;
    int n = components.length;
    for (int i = 0; i < n; i++) {
      int w = components[i].getPreferredSize().width;
      if (w > width) {
        width = w;
      }
    }
    return width;
  }

  public static int setToMaxWidth(Component[] components) {
    int width = getMaxWidth(components);
    int n = components.length;
    for (int i = 0; i < n; i++) {
      Component c = components[i];
      // Each component keeps its own preferred height; only the width is unified.
      Dimension size = c.getPreferredSize();
      size.width = width;
      c.setPreferredSize(size);
    }
    return width;
  }

  /**
   * copy a String onto the clip board
   * 
   * @param msg
   *          message string to be copied to the clip board
   */
  public static void clipboardCopy(String msg) {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection sel = new StringSelection(msg);
    clipboard.setContents(sel, null);
  }

  /**
   * if a security manager exists, check if modifying the system clipboard access is allowed
   * 
   * @return true if the system clipboard may be used
   */
  public static boolean canUseClipboard() {
    boolean rc = false;
    SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      try {
        sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
        rc = true;
      } catch (SecurityException se) {
        rc = false;
      }
    } else { // no security manager
      // Without a security manager the clipboard is always reported usable.
      rc = true;
    }
    DBG.msg(GuiUtil.class, "canUseClipboard() = " + rc);
    return rc;
  }

  public static String getSelectedItem(JComboBox cb) {
    Object item = cb.getSelectedItem();
    // A ListItem is reported by its value, not by its display text.
    if (item instanceof ListItem) {
      item = ((ListItem) item).getValue();
    }
    return StringUtil.stringOf(item);
  }

  public static Container getContentPane(Container window) {
    // Containers other than internal frames, frames and dialogs are returned as they are.
    Container contentPane = window;
    if (window instanceof JInternalFrame) {
      contentPane = ((JInternalFrame) window).getContentPane();
    } else if (window instanceof JFrame) {
      contentPane = ((JFrame) window).getContentPane();
    } else if (window instanceof JDialog) {
      contentPane = ((JDialog) window).getContentPane();
    }
    return contentPane;
  }

  /**
   * set focus in a delayed manner, requesting it repeatedly on later event dispatch cycles
   * 
   * @param component
   *          component receiving the focus
   */
  public static void setFocus(final JComponent component) {
    if (component != null) {
      SwingUtilities.invokeLater(new Runnable() {
        // Focus is requested three times, on three successive queued runs: i is 2, then 1, then 0,
        // and the last run does not queue again. A null component is ignored.
        int i = 2;

        public void run() {
          component.requestFocus();
          if (i-- > 0) {
            SwingUtilities.invokeLater(this);
          }
        }
      });
    }
  }

  public static void checkRequiredFields(JComponent[] comps) throws RAGuiApplyException {
    int n = comps.length;
    for (int i = 0; i < n; i++) {
      JComponent c = comps[i];
      // Only text components and combo boxes are supported; a null entry fails as well. Checking
      // stops at the first empty field, because requiredFieldError always throws.
      if (c instanceof JTextComponent) {
        checkRequiredField((JTextComponent) c);
      } else if (c instanceof JComboBox) {
        checkRequiredField((JComboBox) c);
      } else {
        throw new IllegalArgumentException("Unsupported type " + c.getClass().getName());
      }
    }
  }

  public static void checkRequiredField(JComboBox cb) throws RAGuiApplyException {
    // The "jlabel" client property must have been set, as setLabelFor does.
    checkRequiredField(cb, ((JLabel) cb.getClientProperty("jlabel")).getText());
  }

  public static void checkRequiredField(JTextComponent tf) throws RAGuiApplyException {
    checkRequiredField(tf, ((JLabel) tf.getClientProperty("jlabel")).getText());
  }

  /**
   * if nothing is selected in a combo box, issue an error message
   * 
   * @param cb
   *          Combo box to be checked
   * @param label
   *          value the label associated with the field
   * @exception RAGuiApplyException
   *              if nothing is selected
   */
  public static void checkRequiredField(JComboBox cb, String label) throws RAGuiApplyException {
    if (cb.getSelectedItem() == null) {
      requiredFieldError(cb, label);
    }
  }

  /**
   * if a text field is empty, issue an error message
   * 
   * @param textComponent
   *          text field to be checked
   * @param label
   *          value the label associated with the field
   * @exception RAGuiApplyException
   *              if the field is empty
   */
  public static void checkRequiredField(JTextComponent textComponent, String label) throws RAGuiApplyException {
    // Only a zero-length document counts as empty; whitespace counts as content.
    if (textComponent.getDocument().getLength() == 0) {
      requiredFieldError(textComponent, label);
    }
  }

  /**
   * if list has empty selection (ie, selectedIndex < 0), issue error message
   * 
   * @param list
   *          list to be checked
   * @param label
   *          value the label associated with the field
   * @exception RAGuiApplyException
   *              if nothing is selected
   */
  public static void checkRequiredField(JList list, String label) throws RAGuiApplyException {
    if (list.getSelectedIndex() < 0) {
      requiredFieldError(list, label);
    }
  }

  /**
   * generate a required field error
   * 
   * @param label
   *          value the label associated with the field
   * @param component
   *          component which will receive the focus when the error message box is dismissed
   * @exception RAGuiApplyException
   *              always thrown
   */
  private static void requiredFieldError(JComponent component, String label) throws RAGuiApplyException {
    // The modal dialog is shown before the exception is thrown, so focus is requested once it is
    // dismissed.
    JOptionPane.showMessageDialog(component, label, Msgs.get("Required Field is Empty"), JOptionPane.ERROR_MESSAGE);
    setFocus(component);
    throw new RAGuiApplyException("Required Field is Empty: " + label);
  }

  public static final java.util.Comparator localeSorter = new java.util.Comparator() {
    public int compare(Object o1, Object o2) {
      Locale l0 = (Locale) o1;
      Locale l1 = (Locale) o2;
      // Display names in the default locale, compared case-sensitively.
      return l0.getDisplayName().compareTo(l1.getDisplayName());
    }
  };

  public static final ListCellRenderer localeListRenderer = new DefaultListCellRenderer() {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof Locale) {
        setText(((Locale) value).getDisplayName());
      } else if (value != null) {
        setText(value.toString());
      }
      return this;
    }
  };

  public static final TableCellRenderer localeTableRenderer = new DefaultTableCellRenderer() {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // String values are read as locale codes through toLocale, e.g. "de_CH".
      if (value instanceof Locale) {
        setText(((Locale) value).getDisplayName());
      } else if (value instanceof String) {
        setText(toLocale((String) value).getDisplayName());
      } else if (value != null) {
        setText(value.toString());
      }
      return this;
    }
  };

  /**
   * create an InputVerifier that can be attached to a text field to validate input
   * 
   * @param format
   *          format to validate input with
   * @return InputVerifier
   */
  public static InputVerifier createFormatVerifier(final Format format) {
    return createFormatVerifier(format, null, null);
  }

  /**
   * create an InputVerifier that can be attached to a text field to validate input
   * 
   * @param format
   *          format to validate input with
   * @param min
   *          lower bound, not checked
   * @param max
   *          upper bound, not checked
   * @return InputVerifier
   */
  public static InputVerifier createFormatVerifier(final Format format, final String min, final String max) {
    return new InputVerifier() {
      public boolean verify(JComponent input) {
        JTextField tf = (JTextField) input;
        String s = tf.getText();
        // Empty text is always accepted. Format.parseObject(String) only fails when nothing can be
        // parsed from the start, so trailing text is ignored. The cast limits this verifier to
        // JTextField.
        if (s.length() > 0) {
          try {
            format.parseObject(s);
            if (min != null) {
            }
            if (max != null) {
            }
          } catch (ParseException e) {
            Toolkit.getDefaultToolkit().beep();
            return false;
          }
        }
        return true;
      }
    };
  }
}
