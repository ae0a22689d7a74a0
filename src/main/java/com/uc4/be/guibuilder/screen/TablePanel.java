package com.uc4.be.guibuilder.screen;

import com.uc4.be.gui.listeners.Listeners;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.guibuilder.guicomp.GUITable;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A table in a scroll pane, with New and Edit buttons below it. Edit is enabled while exactly one
 * row is selected.
 */
public class TablePanel extends JPanel {
  private JButton newB;
  private JButton editB;

  public TablePanel(GUITable table) {
    super(new BorderLayout(5, 5));
    add(new JScrollPane(table), BorderLayout.CENTER);
    JPanel buttons = GuiUtil.setupButtonPanel(new String[] { "New", "Edit" });
    newB = GuiUtil.getButtons(buttons)[0];
    editB = GuiUtil.getButtons(buttons)[1];
    add(buttons, BorderLayout.SOUTH);
    Listeners.setupEditDeleteListener(table, editB, null);
  }

  public JButton getNewB() {
    return newB;
  }

  public JButton getEditB() {
    return editB;
  }
}
