/*
 * Runs the XML-configured actions when an item's state changes. An action whose "selected"
 * attribute is "true" runs on selection, and every other action runs on deselection. If an action
 * sets the stop flag, the flag is reset and the remaining actions are skipped.
 */
package com.uc4.be.guibuilder.screen;

import com.uc4.be.util.DBG;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

final class XmlItemListener extends AbstractXmlListener implements ItemListener {
  public XmlItemListener(Map componentNameMap, String source) {
    super(componentNameMap, source);
  }

  public void itemStateChanged(ItemEvent e) {
    DBG.eventMsg(this, e);
    boolean selected = e.getStateChange()==ItemEvent.SELECTED;
    for (int i=0, n=getActionList().size(); i<n; i++) {
      Map attr = (Map)getActionList().get(i);
      // Example: on deselection, an action with selected="false" or with no attribute runs, while
      // one with "true" is skipped.
      if ((selected && "true".equals(attr.get("selected"))) ||
          (!selected && !"true".equals(attr.get("selected")))) {
        processCommonAction(e, attr);
      } else {
        continue;
      }
      if (isStopProcessingActions()) {
        setStopProcessingActions(false);
        return;
      }
    }
  }
}
