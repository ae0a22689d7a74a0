/*
 * Handles an action event by passing each action map from the inherited list, in order, to
 * processCommonAction, and stops early once the stop flag is set.
 */
package com.uc4.be.guibuilder.screen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

public class XmlActionListener extends AbstractXmlListener implements ActionListener {
  public XmlActionListener(Map componentNameMap, String source) {
    super(componentNameMap, source);
  }

  public void actionPerformed(ActionEvent evt) {
    for (int i=0, n=getActionList().size(); i<n; i++) {
      processCommonAction(evt, (Map)getActionList().get(i));
      if (isStopProcessingActions()) {
        // The flag is cleared before returning, so the next event again runs the list from its
        // first action.
        setStopProcessingActions(false);
        return;
      }
    }
  }
}
