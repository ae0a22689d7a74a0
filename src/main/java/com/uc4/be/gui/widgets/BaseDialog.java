/*
 * Modal, resizable dialog base in which a subclass supplies setupButtonPanel. layoutScreen puts
 * the caller's panel in the center, wrapped in a scroll pane if it is Scrollable, with the
 * returned buttons centered below it. It then packs the dialog and centers it over its parent.
 * create picks the subclass constructor that matches the parent window type by reflection, and
 * center clamps a dialog to its parent's content pane size before positioning it.
 */
package com.uc4.be.gui.widgets;

import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * BaseDialog
 * Description: Create and configure BaseDialog Window
 */
@SuppressWarnings("unchecked")
public abstract class BaseDialog extends JDialog {
    /**
     * Disposes the dialog; it is built in layoutScreen before setupButtonPanel runs, so subclasses
     * can attach it to their buttons.
     */
    protected Action closeAction;
    protected JComponent panel;

    public BaseDialog(JDialog parent, String title, JComponent panel) {
        super(parent, title, true);
        layoutScreen(panel);
    }

    public BaseDialog(JFrame parent, String title, JComponent panel) {
        super(parent, title, true);
        layoutScreen(panel);
    }

    /**
     * Resolves parent to its enclosing Window, then calls clazz's (JDialog, String, JComponent)
     * constructor if that window is a JDialog and the (JFrame, String, JComponent) one otherwise;
     * any failure is reported and null is returned.
     */
    public static JDialog create(Class clazz, Component parent, String title, JComponent panel) {
        JDialog dialog = null;
        if (!(parent instanceof Window)) {
            parent = SwingUtilities.getAncestorOfClass(Window.class, parent);
        }
        Class parentWindowClass = JFrame.class;
        if (parent instanceof JDialog) {
            parentWindowClass = JDialog.class;
        }

        try {
            Constructor constructor = clazz.getConstructor(new Class[] { parentWindowClass, String.class, JComponent.class });
            dialog = (JDialog)constructor.newInstance(new Object[] { parent, title, panel });
        } catch (Exception e) {
            ErrorMsg.msg(Errno.INTERNAL, e);
        }
        return dialog;	
    }

    /**
     * Runs inside the BaseDialog constructor, so a subclass's setupButtonPanel executes before
     * that subclass's own field initializers have run.
     */
    protected void layoutScreen(JComponent panel) {
        this.panel = panel;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        closeAction = new AxAbstractAction(null, "Close") {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };

        setResizable(true);
        getContentPane().setLayout(new BorderLayout(5, 5));

        JComponent c = panel; //wrap scrollable panels in a scroll pane
        if (c instanceof Scrollable) {
            c = new JScrollPane(panel);
        }
        getContentPane().add(c, BorderLayout.CENTER);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        getContentPane().add(p, BorderLayout.SOUTH);

        Container buttonPanel = setupButtonPanel(panel);
        panel.putClientProperty("buttonPanel", buttonPanel);
        p.add(buttonPanel);
        // Packing must come before center, which reads the packed size.
        pack();
        center();
    }

    protected abstract Container setupButtonPanel(JComponent panel);

    protected void center() {
        center(this);
    }

    /**
     * Shrinks the dialog to the parent's content pane size where it is larger, centers it within
     * that pane and offsets it by the parent's location. Example: pane 800x600 at (0,0), dialog
     * 400x700: the height becomes 600, x = 200 and y = 0.
     */
    public static void center(Container dlg) {
        Container contentPane = GuiUtil.getContentPane(dlg.getParent());
        java.awt.Dimension size = contentPane.getSize();
        java.awt.Dimension dsize = dlg.getSize();
        java.awt.Point loc = dlg.getParent().getLocation();

        // Only adjust height if dialog height exceeds parent.
        if (dsize.height > size.height) {
            dsize.height = size.height;
            dlg.setSize(dsize);
        }
        // Only adjust width if dialog width exceeds parent (same idea as height).
        if (dsize.width > size.width) {
            dsize.width = size.width;
            dlg.setSize(dsize);
        }
        int x = size.width - dlg.getWidth();
        int y = size.height - dlg.getHeight();
        x /= 2;
        y /= 2;

        x += contentPane.getLocation().x;
        y += contentPane.getLocation().y;
        // Keep the top edge of the dialog from going above the parent.
        y = (y < 0) ? y = 0 : y;
        dlg.setLocation(x + loc.x, y + loc.y);
    }
}
