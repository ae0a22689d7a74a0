/*
 * BaseDialog whose only button, Close, disposes the dialog through the inherited closeAction;
 * create builds it through BaseDialog.create, which picks the constructor by parent window type.
 */
package com.uc4.be.gui.widgets;

import com.uc4.be.gui.util.GuiUtil;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * CloseDialog
 * Description: Close Dialog
 */
public class CloseDialog extends BaseDialog {
    public CloseDialog(JDialog parent, String title, JComponent panel) {
        super(parent, title, panel);
    }

    public CloseDialog(JFrame parent, String title, JComponent panel) {
        super(parent, title, panel);
    }

    public static JDialog create(Component parent, String title, JComponent panel) {
        return create(CloseDialog.class, parent, title, panel);
    }

    /**
     * Runs during BaseDialog's constructor; button 0 is the single Close button that
     * GuiUtil.setupButtonPanel builds from the one label.
     */
    protected Container setupButtonPanel(JComponent panel) {
        Container buttonPanel = GuiUtil.setupButtonPanel(null, new String[] { "Close" });
        JButton buttons[] = GuiUtil.getButtons(buttonPanel);
        buttons[0].addActionListener(closeAction);
        GuiUtil.setupButton(buttons[0], "Close", "exit");
        return buttonPanel;	
    }
}
