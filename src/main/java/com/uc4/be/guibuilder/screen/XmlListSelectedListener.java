/*
 * Runs the XML-configured actions when the mouse is released over a JList or JTable, depending on
 * whether it has a selection. The "itemSelected" attribute decides which case triggers the
 * actions: "true" means with a selection, "false" means without. The actions receive a synthetic
 * ActionEvent whose source is the clicked component.
 */
package com.uc4.be.guibuilder.screen;

import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;

public class XmlListSelectedListener extends AbstractXmlListener implements MouseListener {
  private Map attributes;

  public XmlListSelectedListener(Map componentNameMap, String source, Map attr) {
    super(componentNameMap, source);
    attributes = attr;
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {

    JComponent component = (JComponent)e.getSource();
    // Actions expect an ActionEvent, so one is built with the clicked component as source, id 1
    // and an empty command.
    ActionEvent actionEvent = new ActionEvent(e.getSource(), 1, "");

    boolean hasSelection = false;
    if (component instanceof JList) {
      hasSelection = !((JList)component).isSelectionEmpty();
    } else if (component instanceof JTable) {
      // getSelectedRow returns -1 when no row is selected.
      hasSelection = (((JTable)component).getSelectedRow() != -1);
    }

    String itemSelected = (String)attributes.get("itemSelected");

    boolean processActionsSwitch = false;
    // Compared ignoring case. Example: "TRUE" with a selected row runs the actions, and "false"
    // with an empty list runs them too. A missing value or any other text never triggers them.
    if (hasSelection && itemSelected != null && itemSelected.equalsIgnoreCase("true")) {
      processActionsSwitch = true;
    }
    else if (!hasSelection && itemSelected != null && itemSelected.equalsIgnoreCase("false")) {
      processActionsSwitch = true;
    }

    if (processActionsSwitch) {
      processActions(actionEvent);
    }
  }

  /**
   * An exception from an action is reported and stops the remaining actions, just as the stop flag
   * does.
   */
  private void processActions(AWTEvent evt) {
    for (int i=0, sz=getActionList().size(); i<sz; i++) {
      Map attr = (Map)getActionList().get(i);
      try {
        processCommonAction(evt, attr);
        if (isStopProcessingActions()) {
          setStopProcessingActions(false);
          return;
        }
      }
      catch (Exception e) {
        ErrorMsg.msg(Errno.INTERNAL, e, e.getMessage());
        return;
      }
    }
  }
}
