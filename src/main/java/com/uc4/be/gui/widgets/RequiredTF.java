package com.uc4.be.gui.widgets;

import com.compaq.zso.AttachConst;
import com.compaq.zso.AttachLayout;
import com.compaq.zso.Attachments;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.iface.IOneOnlyDialog;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Wraps one input component in a panel with a trailing " *" label that marks it as required. The
 * static isEmpty methods check such components, warn the user and move focus to the first empty
 * one.
 */
public class RequiredTF extends JPanel implements AttachConst
{
    public static final String SELECTION_REQUIRED = "selectionRequired";
    private JLabel asterisk;
    private JComponent component;

    public RequiredTF(JComponent tf)
    {
        this.component = tf;

        setLayout(new com.compaq.zso.AttachLayout(0, 0));
        Attachments ac = new Attachments();

        // A disabled component, or a JTextField that is not editable, starts without the asterisk
        // unless setOverride was called on it first.
        boolean enabled = tf.isEnabled();
        
        if (enabled && (tf instanceof JTextField))
        {
            enabled = ((JTextField)tf).isEditable() || override(tf);
        }
        
        // The same Attachments object is reused for the component below, so the values set here
        // carry over unless they are overwritten.
        ac.rightAttachment = ATTACH_CONTAINER;
        ac.topAttachment = ATTACH_CONTAINER;

        asterisk = new JLabel(" *");
        add(asterisk, ac);

        ac.leftAttachment = ATTACH_CONTAINER;
        ac.rightAttachment = ATTACH_COMPONENT;
        
        // The layout is fixed from the initial state only. Later enable changes just toggle the
        // asterisk's visibility.
        if (!enabled)
        {
            ac.rightAttachment = ATTACH_CONTAINER;
        }

        add(tf, ac);

        // Lets the static setRequired(JComponent, boolean) find this panel from the component
        // alone.
        tf.putClientProperty("panel", this);  // for setRequired(JComponent, boolean)
        putClientProperty("component", tf);
        setRequired(enabled);

        // Handle enabling / disabling widgets
        tf.addPropertyChangeListener("enabled", new PropertyChangeListener()
        {
            // The asterisk follows the enabled flag. Unlike the constructor, this does not consult
            // isEditable, so enabling a read-only text field shows the asterisk.
            public void propertyChange(PropertyChangeEvent e)
            {
            	DBG.eventMsg(this, e);
                boolean required = ((Boolean)e.getNewValue()).booleanValue();
                setRequired(required);
            }
        });
    }


    /**
     * Keeps the asterisk visible and makes isEmpty check c even while it is disabled. This class
     * never clears the property.
     */
    public static void setOverride(JComponent c)
    {
        c.putClientProperty("required", Boolean.TRUE);
    }

    /**
     * Only Boolean.TRUE counts. A missing property or any other value means no override.
     */
    private static boolean override(JComponent c)
    {
        boolean required = false;
        Object prop = c.getClientProperty("required");

        if (Boolean.TRUE.equals(prop))
        {
            required = true;
        }

        return required;
    }

    /**
     * Do any component in the array appear empty?  (If so,
     * complain and set focus to that component).
     * <p>
     * Notes:<br>
     * <ul>
     * <li> Any disabled component is considered non-empty, unless
     * setOverride was called for it.
     * <li> Only text components, JComboBox, JTable, and
     * JList are supported.  All other component types are
     * considered empty.
     * <li> JTable and JList are empty if they contain no rows, or, with the
     * client property SELECTION_REQUIRED set, if nothing is selected.
     * <li> A warning will be issued to the user (using ErrorMsg.msg).
     * </ul>
     *
     * @param components Array of components to be checked.
     */
    public static boolean isEmpty(JComponent [] components)
    {
        return isEmpty(components, true);
    }

    /**
     * Do any component in the array appear empty?  (If so,
     * return true; complain and set focus to that component only if
     * showError is set).
     * <p>
     * Notes:<br>
     * <ul>
     * <li> Any disabled component is considered non-empty, unless
     * setOverride was called for it.
     * <li> Only text components, JComboBox, JTable, and
     * JList are supported.  All other component types are
     * considered empty.
     * <li> JTable and JList are empty if they contain no rows, or, with the
     * client property SELECTION_REQUIRED set, if nothing is selected.
     * </ul>
     *
     * @param components Array of components to be checked.
     */
    public static boolean isEmpty(JComponent [] components, boolean showError)
    {
        boolean empty = false;

        // Stops at the first empty component, so only that one gets the warning and focus. An
        // empty array returns false.
        for (int i = 0; i < components.length; i++)
        {
            if (isEmpty(components[i], showError))
            {
                empty = true;
                break;
            }
        }

        return empty;
    }


    public void setRequired(boolean required)
    {
        if (asterisk != null)
        {
            // The override keeps the asterisk shown even when required is false.
            asterisk.setVisible(required || override(component));
        }
    }

    public static void setRequired(JComponent c, boolean required)
    {
        RequiredTF panel = (RequiredTF)c.getClientProperty("panel");
        panel.setRequired(required);
    }



    /**
     * Does the component appear empty?  (If so,
     * complain and set focus to the component).
     * <p>
     * Notes:<br>
     * <ul>
     * <li> Any disabled component is considered non-empty, unless
     * setOverride was called for it.
     * <li> Only text components, JComboBox, JTable, and
     * JList are supported.  All other component types are
     * considered empty.
     * <li> JTable and JList are empty if they contain no rows, or, with the
     * client property SELECTION_REQUIRED set, if nothing is selected.
     * <li> A warning will be issued to the user (using ErrorMsg.msg).
     * </ul>
     *
     * @param c The component to be checked.
     */
    public static boolean isEmpty(JComponent c)
    {
        return isEmpty(c, true);
    }


    /**
     * Does the component appear empty?  (If so, return true;
     * complain and set focus only if showError is set).
     * <p>
     * Notes:<br>
     * <ul>
     * <li> Any disabled component is considered non-empty, unless
     * setOverride was called for it.
     * <li> Only text components, JComboBox, JTable, and
     * JList are supported.  All other component types are
     * considered empty.
     * <li> JTable and JList are empty if they contain no rows, or, with the
     * client property SELECTION_REQUIRED set, if nothing is selected.
     * </ul>
     *
     * @param c The component to be checked.
     */
    public static boolean isEmpty(JComponent c, boolean showError)
    {
        boolean empty = false;

        // A null component is never reported as empty.
        if (c != null)
        {
            // Disabled components are treated as non-empty
            if (!c.isEnabled() && !override(c))
            {
                empty = false;
            }
            else
            {
                // Must come before the JTextComponent branch because JPasswordField is a subclass.
                // Here whitespace counts as content, so a password of spaces is not empty.
                if (c instanceof JPasswordField)
                {
                    JPasswordField cf = (JPasswordField)c;

                    if (cf.getPassword().length == 0)
                    {
                        empty = true;
                    }
                }

                else if (c instanceof JTextComponent)
                {
                    JTextComponent tf = (JTextComponent)c;

                    // A non-editable text component is never empty. Whitespace-only text counts as
                    // empty.
                    if (tf.isEditable() &&
                        tf.getText().trim().length() == 0)
                    {
                        empty = true;
                    }
                }

                else if (c instanceof JComboBox)
                {
                    JComboBox cb = (JComboBox)c;

                    if (GuiUtil.getSelectedItem(cb) == null)
                    {
                        empty = true;
                    }
                }

                else if (c instanceof JTable)
                {
                    // Without SELECTION_REQUIRED only the row count matters.
                    empty = ((JTable)c).getRowCount() == 0;
                    
                    // == compares references, so the property must be the Boolean.TRUE instance.
                    // When it is, the selection test replaces the row test, and a table with rows
                    // but no selection is empty.
                    if (Boolean.TRUE == c.getClientProperty(SELECTION_REQUIRED))
                    {
                    	empty = ((JTable)c).getSelectedRowCount() == 0;
                    }
                }
                
                else if (c instanceof JList)
                {
                    empty = ((JList)c).getModel().getSize() == 0;

                	if (Boolean.TRUE == c.getClientProperty(SELECTION_REQUIRED))
                	{
                		// getSelectedIndex returns -1 when nothing is selected.
                		empty = ((JList)c).getSelectedIndex() < 0;
                	}
                }

                else
                {
                    // Treat all unsupported components as empty.
                    empty = true;
                }
            }
        }

        if (empty && showError)
        {
            IOneOnlyDialog dlg = null;
            Component f = GuiUtil.getParentWindow(c);

            // While the message is shown, a parent IOneOnlyDialog is told to stay on screen, and
            // it is released afterwards.
            if (f instanceof IOneOnlyDialog)
            {
                dlg = (IOneOnlyDialog)f;
                dlg.setKeepOnScreen(true);
            }

            ErrorMsg.msg(Errno.REQUIRED_INPUT_ERROR, null, getLabel(c));

            if (dlg != null)
            {
                dlg.setKeepOnScreen(false);
            }

            // Focus moves only after the message, so the user lands on the empty field.
            c.requestFocus();
        }

        return empty;
    }


    /**
     * Tries the JLabel stored in the "label" client property first, then the component name, then
     * the class name. The "label" property must hold a JLabel.
     */
    public static String getLabel(JComponent c)
    {
        String label = null;
        Object obj = c.getClientProperty("label");

        if (obj != null)
        {
            label = ((JLabel)obj).getText();
        }
        else if (c.getName() != null)
        {
            label = c.getName();
        }
        else
        {
            label = c.getClass().getName();
        }

        return label;
    }


	public JComponent getComponent()
	{
		return component;
	}
}
