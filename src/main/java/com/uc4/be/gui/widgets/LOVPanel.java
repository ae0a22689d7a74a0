/*
 * Lets the user pick one row from tabular data. A table, optionally limited to the named columns,
 * sits above a search field whose document changes drive a SearchListener on the table. A left
 * double-click on the table fires an "ok" property change from the panel, which an OKCancelDialog
 * hosting this panel turns into an OK click. Callers read the choice through getValue and can
 * track whether any row is selected through addSelectionListener.
 */
package com.uc4.be.gui.widgets;

import com.compaq.zso.AttachConst;
import com.compaq.zso.AttachLayout;
import com.compaq.zso.Attachments;
import com.uc4.be.data.TableData;
import com.uc4.be.gui.listeners.SearchListener;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.gui.util.Labels;
import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.gui.widgets.table.DTableModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class LOVPanel extends JPanel implements AttachConst {
  private DTable table;
  private JTextField searchTF;
  private List columns;

  public LOVPanel(TableData data) {
    this(data, null);
  }

  public LOVPanel(TableData data, String[] visibleColumns) {
    columns = data.columns;
    if (visibleColumns == null)
      table = new DTable(data);
    else
      table = new DTable(visibleColumns, new DTableModel(data));

    // adapt column widths depending on columns content
    for (int i = 0; i < table.getColumnCount(); ++i) {
      TableColumn tc = table.getColumnModel().getColumn(i);
      GuiUtil.setColumnDataWidth(table, tc.getIdentifier().toString());
    }

    // Single selection keeps getValue to at most one row.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    searchTF = new JTextField(20);

    layoutScreen();
    setupListeners();

    GuiUtil.setFocus(searchTF);
  }

  private void layoutScreen() {
    setLayout(new AttachLayout());

    // One Attachments object is set up step by step, and the fields assigned before each add are
    // those in effect for that component. This places the label and search field along the bottom
    // and the scrolling table above them with a bottom offset of 6.
    Attachments ac = new Attachments();
    ac.bottomAttachment = ATTACH_CONTAINER;
    ac.leftAttachment = ATTACH_CONTAINER;
    add(new JLabel(Labels.xlate("Search")), ac);

    ac.leftAttachment = ATTACH_COMPONENT;
    add(searchTF, ac);

    ac.topAttachment = ATTACH_CONTAINER;
    ac.leftAttachment = ATTACH_CONTAINER;
    ac.rightAttachment = ATTACH_CONTAINER;
    ac.bottomAttachment = ATTACH_COMPONENT;
    ac.bottomOffset = 6;
    add(new JScrollPane(table), ac);
  }

  private void setupListeners() {
    searchTF.getDocument().addDocumentListener(new SearchListener(table));

    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
          LOVPanel.this.firePropertyChange("ok", Boolean.FALSE, Boolean.TRUE);
        }
      }
    });
  }

  public TableData getValue() {
    Vector rows = new Vector();
    TableData value = new TableData(rows, columns);
    // The result keeps all data columns, even when the table shows only some. It holds zero rows
    // when nothing is selected and one row otherwise.
    int rowIndex = table.getSelectedRow();
    if (rowIndex >= 0) {
      rows.add(table.getRow(rowIndex));
    }
    return value;
  }

  public void addSelectionListener(final PropertyChangeListener listener) {
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events of a drag are skipped. The listener gets a "selection" event from
        // the table whose new value is true while a row is selected.
        if (e.getValueIsAdjusting()) return;
        Boolean selected = new Boolean(table.getSelectedRowCount() > 0);
        PropertyChangeEvent event = new PropertyChangeEvent(table, "selection", null, selected);
        listener.propertyChange(event);
      }
    });
  }
}
