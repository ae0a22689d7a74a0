/*
 * Tests GuiUtil's text and layout setup, the attachment-based layouts of setupColumn and
 * AssignPanel, and RiverLayout. Panels are laid out at a fixed size and component bounds are
 * compared. A ListResourceBundle registered with Labels supplies the texts for prefixed button
 * keys and for menus, with tool tips under "TT_" plus the key.
 */
package com.uc4.be.gui.util;

import static org.junit.Assert.*;

import com.compaq.zso.Attachments;
import com.uc4.be.data.TableData;
import com.uc4.be.gui.widgets.AssignPanel;
import com.uc4.be.gui.widgets.RiverLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.ListResourceBundle;
import java.util.Vector;
import javax.swing.*;
import org.junit.Test;

public class LayoutTest {

  static Rectangle at(Component c) {
    return c.getBounds();
  }

  /**
   * Bundle registered by class name. Its keys are the prefix plus the button name, a menu name,
   * and "TT_" plus that name for the tool tip.
   */
  public static class L extends ListResourceBundle {
    protected Object[][] getContents() {
      return new Object[][] {{"LayoutTest_Go", "Go to the next step"}, {"LayoutSub", "Layout submenu"}, {"TT_LayoutSub", "tip"}};
    }
  }

  @Test
  public void prefixedTextsSizeButtonsAndSubmenusKeepTheirKey() {
    Labels.addResource(L.class.getName());
    JButton b = GuiUtil.setupButtons("LayoutTest", new String[] {"Go"})[0];
    // setupButtons makes the button wider than a plain button with the same text.
    assertTrue(b.getPreferredSize().width > new JButton(b.getText()).getPreferredSize().width);
    JMenu menu = new JMenu("M"), sub = new JMenu("LayoutSub");
    menu.add(sub);
    // After setup the submenu keeps its key as its component name and takes its tool tip from the
    // TT_ entry.
    GuiUtil.setupMenu(null, menu);
    assertEquals("LayoutSub", sub.getName());
    assertEquals("tip", sub.getToolTipText());
  }

  @Test
  public void columnPutsLabelsLeftAndFieldsRightRowUnderRow() {
    JTextField[] f = {new JTextField(12), new JTextField(5), new JTextField(8)};
    Attachments ac = new Attachments();
    // Only the top and left attachments are set, and with these the fields keep their preferred
    // width, as checked below.
    ac.topAttachment = 1;
    ac.leftAttachment = 1;
    JPanel p = GuiUtil.setupColumn(null, new String[] {"OK", "Cancel", "Help"}, f, null, ac, false);
    p.setSize(p.getPreferredSize());
    p.doLayout();
    JLabel[] l = new JLabel[3];
    for (Component c : p.getComponents()) {
      // Maps each label back to its row by its component name.
      if (c instanceof JLabel) l[Arrays.asList("OK", "Cancel", "Help").indexOf(c.getName())] = (JLabel) c;
    }
    for (int i = 0; i < 3; i++) {
      assertEquals(at(l[0]).x, at(l[i]).x);
      assertEquals(at(f[0]).x, at(f[i]).x);
      assertTrue(at(l[i]).x + at(l[i]).width < at(f[i]).x);
      assertEquals(at(f[i]).y, at(l[i]).y);
      assertEquals(f[i].getPreferredSize().width, at(f[i]).width); // one side attached: preferred width
      assertTrue(p.getBounds().contains(at(f[i])));
      // Each row starts at or below the bottom of the row above.
      if (i > 0) assertTrue(at(f[i]).y >= at(f[i - 1]).y + at(f[i - 1]).height);
    }
    // right attached to the container stretches every field to the same right edge
    ac.rightAttachment = 1;
    f = new JTextField[] {new JTextField(12), new JTextField(5)};
    p = GuiUtil.setupColumn(null, new String[] {"OK", "Cancel"}, f, null, ac, false);
    p.setSize(500, 100);
    p.doLayout();
    // Attached on the right, the fields stretch past 300 pixels in a 500-pixel panel and end on
    // one right edge.
    assertTrue(at(f[1]).width > 300);
    assertEquals(at(f[0]).x + at(f[0]).width, at(f[1]).x + at(f[1]).width);
  }

  @Test
  public void assignPanelAttachesToPercentagesAndToTheSearchRowBelow() {
    Vector rows = new Vector();
    rows.add(new Vector(Arrays.asList(1, "anna")));
    // One row and no preselection, laid out at 1000 by 600 pixels.
    AssignPanel p = new AssignPanel(new TableData(rows, new String[] {"id", "name"}), null);
    p.setSize(1000, 600);
    p.doLayout();
    // Children are taken by index in the order they were added: search row 0, left list 2, the
    // buttons 3 to 6 starting with Assign All, and right list 8.
    Component search = p.getComponent(0), left = p.getComponent(2), assignAll = p.getComponent(3), right = p.getComponent(8);
    // The search row is attached 5 pixels above the bottom edge: 600 - 5 = 595.
    assertEquals(600 - 5, at(search).y + at(search).height);
    // The left list's right side sits at 45% of 1000, which is 450.
    assertEquals(450, at(left).x + at(left).width); // right side at 45%
    // Assign All's top sits at 25% of 600, which is 150.
    assertEquals(150, at(assignAll).y); // top at 25%
    // Assign All starts 5 + 11 pixels right of the left list: 450 + 16 = 466.
    assertEquals(at(left).x + at(left).width + 5 + 11, at(assignAll).x);
    for (int i = 4; i <= 6; i++) {
      assertEquals(at(assignAll).x, at(p.getComponent(i)).x);
      // Each following button starts 16 pixels (5 + 11) below the bottom of the one before.
      assertEquals(at(p.getComponent(i - 1)).y + at(p.getComponent(i - 1)).height + 5 + 11, at(p.getComponent(i)).y);
    }
    // Both lists end 5 pixels above the search row, and the right list ends 5 pixels from the
    // right edge, at 995.
    assertEquals(at(search).y - 5, at(left).y + at(left).height);
    assertEquals(at(left).y + at(left).height, at(right).y + at(right).height);
    assertEquals(1000 - 5, at(right).x + at(right).width);
  }

  @Test
  public void riverLayoutBreaksTabsAndFills() {
    // The layout is built with 10 and 5, and the filled field ends 10 pixels short of the panel's
    // right edge.
    JPanel p = new JPanel(new RiverLayout(10, 5));
    JLabel a = new JLabel("A much longer label"), b = new JLabel("Name");
    JTextField fa = new JTextField(5), fb = new JTextField(5);
    p.add(a);
    // "tab" aligns the field to a tab stop and "br" starts a new line, so both fields share one x
    // to the right of the longer label.
    p.add("tab", fa);
    p.add("br", b);
    // "hfill" stretches fb to the right, and the unknown word is ignored rather than rejected.
    p.add("tab hfill unknown", fb);
    // The extra 100 pixels of width give hfill room to stretch.
    p.setSize(p.getPreferredSize().width + 100, p.getPreferredSize().height);
    p.doLayout();
    assertEquals(at(a).x, at(b).x);
    assertEquals(at(fa).x, at(fb).x);
    assertTrue(at(a).x + at(a).width < at(fb).x);
    assertTrue(at(fb).y >= at(fa).y + at(fa).height);
    // Without hfill, fa keeps its preferred width.
    assertEquals(fa.getPreferredSize().width, at(fa).width);
    assertEquals(p.getWidth() - 10, at(fb).x + at(fb).width);
  }
}
