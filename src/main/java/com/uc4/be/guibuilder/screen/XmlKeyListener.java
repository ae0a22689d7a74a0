/*
 * Runs the XML-configured actions on key release. Actions whose "function" is "filterlist" also
 * filter the JList named by their "listComponent" attribute, using the text of the source text
 * field. Press and typed events are ignored.
 */
package com.uc4.be.guibuilder.screen;

import com.uc4.be.gui.listeners.SearchListener;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;

public class XmlKeyListener extends AbstractXmlListener implements KeyListener {
  private SearchListener searchListener;
  
  public XmlKeyListener(Map componentNameMap, String source) {
    super(componentNameMap, source);
  }

  public void keyPressed(KeyEvent evt) {
  }

  public void keyReleased(KeyEvent evt) {
    for (int i=0, sz=getActionList().size(); i<sz; i++) {
      Map attr = (Map)getActionList().get(i);
      // The common action runs first; if it requests a stop, the flag is reset and neither the
      // filter nor later actions run.
      processCommonAction(evt, attr);
      if (isStopProcessingActions()) {
        setStopProcessingActions(false);
        return;
      }
      if ("filterlist".equals(attr.get("function"))) {
        filterList(evt, attr);
      }
    }
  }
  public void keyTyped(KeyEvent evt) {
  }
  
  /*
   * ListSearch : filters the list that is listed in the listComponent in the key attributes
   */
  private void filterList(KeyEvent evt, Map attr) {
    JComponent comp = (JComponent)getComponentNameMap().get(attr.get("listComponent"));
    // Filters only when the target is a JList and the key came from a JTextField; otherwise the
    // call does nothing.
    if ((comp instanceof JList) && (evt.getSource() instanceof JTextField)) {
      List originalList = (List)comp.getClientProperty("list");
      // Created on the first filter call from the "list" client property as it is at that moment,
      // then reused for every later filter.
      if (searchListener==null) {
        searchListener = new SearchListener((JList)comp, originalList);
      }
      List filteredList = searchListener.searchList(((JTextField)evt.getSource()).getText());
      // set original list data with filtered list
      ((JList)comp).setListData(new Vector(filteredList));
    }
  }
  
  
}
