/*
 * Attaches a right-click Cut, Copy and Paste menu to one text component, working on the system
 * clipboard. The constructor builds the popup once and keeps the Cut and Paste items, so that
 * mousePressed can enable them only while the component is editable; Copy stays enabled. Cut and
 * Copy share one action class that copies the selection, or the whole text when nothing is
 * selected, and Cut then removes that range. Paste and Cut rewrite the component through setText
 * on an edited copy of its full text.
 */
package com.uc4.be.gui.widgets;

import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.StringUtil;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public final class CutCopyPasteListener extends MouseAdapter {
  private static final String prefix = "CutCopyPaste";
  private JTextComponent component;
  private JPopupMenu popup;
  private JMenuItem cutMI, pasteMI;

  public CutCopyPasteListener(JTextComponent c) {
    component = c;
    popup = new JPopupMenu();

    cutMI = popup.add(new CopyAction("Cut"));
    GuiUtil.setupButton(prefix, cutMI);

    JMenuItem item = popup.add(new CopyAction("Copy"));
    GuiUtil.setupButton(prefix, item);

    pasteMI = popup.add(new AxAbstractAction(prefix, "Paste") {
      public void actionPerformed(ActionEvent ev) {
        DBG.eventMsg(this, ev);

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable t = clipboard.getContents(null);
        // An empty clipboard or contents that are not text are ignored without a message.
        if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor)) return;

        try {
          String s = StringUtil.stringOf(t.getTransferData(DataFlavor.stringFlavor));
          if (s != null) {
            int start = component.getSelectionStart();
            int end = component.getSelectionEnd();

            // The selection range is replaced in a copy of the full text. With no selection, start
            // equals end and the clipboard text is inserted at that point. Example: text "hello",
            // selection 1 to 3 and clipboard "XY" give "hXYlo".
            StringBuffer sb = new StringBuffer(component.getText());
            sb.replace(start, end, s);
            component.setText(sb.toString());
          }
        } catch (Exception e) {
          // Any failure while reading the clipboard or editing the text is reported as an internal
          // error instead of leaving the menu action.
          ErrorMsg.msg(Errno.INTERNAL, e, "Paste");
        }
      }
    });
    GuiUtil.setupButton(prefix, pasteMI);
  }

  public void mousePressed(MouseEvent e) {
    if (SwingUtilities.isRightMouseButton(e)) {
      cutMI.setEnabled(component.isEditable());
      pasteMI.setEnabled(component.isEditable());
      Point point = e.getPoint();
      popup.show(component, point.x, point.y);
    }
  }

  private final class CopyAction extends AxAbstractAction {
    private boolean cut;

    private CopyAction(String text) {
      super(prefix, text, false);
      cut = "Cut".equals(text);
    }

    public void actionPerformed(ActionEvent e) {
      DBG.eventMsg(this, e);

      String s = component.getSelectedText();
      int start = 0;
      int end;
      // Without a selection the range becomes 0 to the text length, so Cut clears the whole
      // component.
      if (s == null) {
        s = component.getText();
        end = s.length();
      } else {
        start = component.getSelectionStart();
        end = component.getSelectionEnd();
      }
      GuiUtil.clipboardCopy(s);
      if (cut) {
        StringBuffer sb = new StringBuffer(component.getText());
        sb.delete(start, end);
        component.setText(sb.toString());
      }
    }
  }
}
