/*
 * Stacks a container's visible children in one column. Each call reads the children afresh and
 * keeps no state, so names passed to the add and remove hooks are ignored. The minimum size equals
 * the preferred size.
 */
package com.uc4.be.guibuilder.screen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible children top to bottom at their preferred heights, each as wide as the
 * container.
 */
public class VertLayout implements LayoutManager {
  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  /**
   * Widest visible child plus side insets, by the sum of visible heights plus top and bottom
   * insets; children of 100x20 and 80x30 with insets of 5 give 110x60.
   */
  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    Dimension size = new Dimension(0, 0);
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        Dimension d = c.getPreferredSize();
        size.width = Math.max(size.width, d.width);
        size.height += d.height;
      }
    }
    return new Dimension(size.width + in.left + in.right, size.height + in.top + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  /**
   * Widths come from the parent's actual width, so children stretch or shrink to fit. Heights are
   * never cut, so a parent shorter than the column lets the lower children run past its bottom.
   */
  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int y = in.top;
    int width = parent.getWidth() - in.left - in.right;
    for (Component c : parent.getComponents()) {
      if (c.isVisible()) {
        int height = c.getPreferredSize().height;
        c.setBounds(in.left, y, width, height);
        y += height;
      }
    }
  }
}
