/*
 * Tests the guibuilder component wrappers. Buttons, check boxes and lists pass each listener's AWT
 * or Swing event to a Groovy closure. Text areas and text fields grow or shrink their font by one
 * point per Ctrl+'=' or Ctrl+'-' press.
 */
package com.uc4.be.guibuilder.guicomp;

import static org.junit.Assert.*;

import groovy.lang.Closure;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import org.junit.Test;

public class GUICompTest {
  @Test
  public void closuresGetTheirEvents() {
    final List<Object> got = new ArrayList<>();
    // One closure serves all three listener types and records every event it receives.
    Closure c = new Closure(null) {
      public Object doCall(Object e) {
        return got.add(e);
      }
    };
    GUIButton button = new GUIButton("b");
    button.addActionListener(c);
    button.doClick();
    GUICheckBox box = new GUICheckBox("c");
    box.addItemListener(c);
    box.doClick();
    GUIList list = new GUIList();
    list.setListData(new Object[] {"a"});
    list.addListSelectionListener(c);
    list.setSelectedIndex(0);
    // Each action delivers one event, in order: action, item, then list selection.
    assertEquals(3, got.size());
    assertTrue(got.get(0) instanceof ActionEvent);
    assertTrue(got.get(1) instanceof ItemEvent);
    assertTrue(got.get(2) instanceof ListSelectionEvent);
  }

  static void press(JComponent c, int id, int key) {
    // Builds a key event with Ctrl held and no key character, then sends it straight to
    // processKeyEvent.
    KeyEvent e = new KeyEvent(c, id, 0, KeyEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED);
    if (c instanceof GUITextArea) ((GUITextArea) c).processKeyEvent(e);
    else ((GUITextField) c).processKeyEvent(e);
  }

  @Test
  public void ctrlPlusAndMinusResizeByOnePointPerPress() {
    for (JComponent c : new JComponent[] {new GUITextArea(), new GUITextField()}) {
      float size = c.getFont().getSize2D();
      press(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_EQUALS);
      press(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_EQUALS);
      // Press and release together add one point in total.
      assertEquals(size + 1, c.getFont().getSize2D(), 0);
      press(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_MINUS);
      press(c, KeyEvent.KEY_RELEASED, KeyEvent.VK_MINUS);
      // Ctrl+'-' takes the point back off, returning to the starting size.
      assertEquals(size, c.getFont().getSize2D(), 0);
    }
  }
}
