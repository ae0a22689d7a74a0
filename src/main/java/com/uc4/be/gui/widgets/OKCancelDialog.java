/*
 * Dialog that adds OK and Cancel buttons around a content panel and routes every confirmation
 * through the OK button. OK consults the panel if it implements IApply, otherwise an IApply proxy,
 * otherwise a Groovy closure, and accepts when none is set. It disposes the dialog only on
 * acceptance, and isOK reports the outcome afterwards. An "ok" property change from the panel, a
 * left double-click on a list, tree or table panel, and Enter in a field registered with
 * addEnterListener all call doClick on that button, so they share its checks.
 */
package com.uc4.be.gui.widgets;

import com.uc4.be.gui.util.AncestorAdapter;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import groovy.lang.Closure;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class OKCancelDialog extends BaseDialog {
  public static String OK_DIALOG = "okDialog";
  public static final String OK = "ok";
  protected boolean isOK;
  private JButton okB;
  protected IApply applyProxy;
  protected Closure applyClosure;
  private boolean selectTreeFolders;

  public OKCancelDialog(JDialog parent, String title, JComponent panel) {
    super(parent, title, panel);

    setupListeners();
  }

  public OKCancelDialog(JFrame parent, String title, JComponent panel) {
    super(parent, title, panel);

    setupListeners();
  }

  private void setupListeners() {
    // Panels such as LOVPanel fire this property on a double-click, and it is handled as an OK
    // click.
    panel.addPropertyChangeListener(OK, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        setOK();
      }
    });
  }

  /**
   * Lists, trees and tables confirm the dialog on a left double click.
   * Tree folders only do so if folder selection is enabled.
   */
  protected void layoutScreen(JComponent panel) {
    super.layoutScreen(panel);

    if (panel instanceof JList || panel instanceof JTree || panel instanceof JTable) {
      panel.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            if (!(panel instanceof JTree)) {
              okB.doClick();
            } else {
              JTree tree = (JTree) panel;
              TreePath path = tree.getSelectionPath();
              // Double-clicks with no selected tree path are ignored.
              if (path != null) {
                TreeNode node = (TreeNode) path.getLastPathComponent();
                if (node.isLeaf() || selectTreeFolders)
                  okB.doClick();
              }
            }
          }
        }
      });

    }
  }

  public void setSelectTreeFolders(boolean b) {
    selectTreeFolders = b;
  }

  public static OKCancelDialog create(Component parent, String title, JComponent panel) {
    return (OKCancelDialog) BaseDialog.create(OKCancelDialog.class, parent, title, panel);
  }

  /**
   * Return panel with OK and Cancel buttons.
   *
   * @return Container
   */
  protected Container setupButtonPanel(JComponent panel) {
    Container buttonPanel = GuiUtil.setupButtonPanel(null, new String[]{"OK", "Cancel"});
    JButton[] buttons = GuiUtil.getButtons(buttonPanel);
    GuiUtil.setupButton(buttons[0], "OK", OK);
    GuiUtil.setupButton(buttons[1], "Cancel", "exit");
    // Kept so that setOK, the double-click handler and setOkText can reach the OK button; before
    // this runs, setOK only reports an internal error.
    okB = buttons[0];
    buttons[0].addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A panel that implements IApply decides alone, and any proxy or closure is not consulted.
        if (panel instanceof IApply) {
          isOK = ((IApply) panel).apply();
        } else {
          if (applyProxy != null) {
            isOK = applyProxy.apply();
          } else if (applyClosure != null) {
            // Only the Boolean.TRUE instance counts, by identity, so any other result, null
            // included, keeps the dialog open.
            isOK = applyClosure.call() == Boolean.TRUE;
          } else {
            isOK = true;
          }
        }
        if (isOK)
          OKCancelDialog.this.dispose();
      }
    });
    buttons[1].addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel leaves isOK unchanged and always closes the dialog, after calling cancel on an
        // IApply panel.
        if (panel instanceof IApply) {
          ((IApply) panel).cancel();
        }
        OKCancelDialog.this.dispose();
      }
    });
    return buttonPanel;
  }

  public void setOkText(String okText) {
    GuiUtil.setupButton(okB, okText);
  }

  public void setApplyProxy(IApply p) {
    applyProxy = p;
  }

  public void setApplyProxy(Closure applyClosure) {
    this.applyClosure = applyClosure;
  }

  public boolean isOK() {
    return isOK;
  }

  public void setOK() {
    if (okB != null) {
      okB.doClick();
    } else {
      ErrorMsg.msg(Errno.INTERNAL, new RuntimeException(), "setOK");
    }
  }

  public static void addEnterListener(final JTextField tf) {
    tf.addAncestorListener(new AncestorAdapter() {
      public void ancestorAdded(AncestorEvent event) {
        // Runs when the field joins a component hierarchy. Once its window is an OKCancelDialog,
        // the ancestor listener removes itself, so Enter is wired to setOK only once. In any other
        // window the listener stays and tries again on the next addition.
        final Container parent = GuiUtil.getParentWindow(tf);
        if (parent instanceof OKCancelDialog) {
          tf.removeAncestorListener(this);
          tf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              ((OKCancelDialog) parent).setOK();
            }
          });
        }
      }
    });
  }
}
