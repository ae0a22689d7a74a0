/*
 * Lets the user move table rows between an unassigned table and an assigned table with buttons,
 * double-clicks and a search field that filters the unassigned side by its first column. Both
 * tables share column widths, and selecting in one clears the other, so at most one move direction
 * is enabled at a time. Every move goes through moveRows. It keeps allData, the full unfiltered
 * unassigned row list, in step while a search shows only part of it, and it marks the panel
 * changed. getValue returns the assigned rows and getUnassigned the full unassigned list.
 */
package com.uc4.be.gui.widgets;

import com.compaq.zso.AttachConst;
import com.compaq.zso.AttachLayout;
import com.compaq.zso.Attachments;
import com.uc4.be.data.TableData;
import com.uc4.be.gui.listeners.SearchListener;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.util.DBG;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * AssignPanel
 * Description: Create Assign Panel
 */
public class AssignPanel extends JPanel implements AttachConst {
    private JTextField searchTF;
    /**
     * Row vector of the unassigned table's model, captured at construction; getUnassigned reports
     * it, and moveRows updates it by hand whenever the table currently holds a different vector.
     */
    private Vector allData;
    private SearchListener searchListener;
    protected DTable assignedT;
    protected DTable unassignedT;
    private String assignedL;
    private String unassignedL;
    private JButton assignB;
    private JButton unassignB;
    private JButton assignAllB;
    private JButton unassignAllB;
    /**
     * Set to true by every moveRows call, including the preselection done by the first
     * constructor; only setChanged sets it back.
     */
    private boolean changed;
    /**
     * Re-evaluates the button enables on any row change in either table's model; tableListener
     * moves it to a replacement model.
     */
    private TableModelListener modelListener;
    private PropertyChangeListener tableListener;

    /**
     * Builds an empty assigned table with data's columns and an unassigned table holding data. For
     * each non-null value in assignedData it selects the first row whose column 0 equals that
     * value, then moves all selected rows across; values with no match are ignored. Because
     * moveRows sets changed, hasChanged is already true after construction whenever assignedData
     * is non-empty, even if nothing matched.
     */
    public AssignPanel(TableData data, Object[] assignedData) {
        this(new DTable(new Vector(), TableData.getVector(data.columns)), new DTable(data));
        if (assignedData != null && assignedData.length > 0) {
            int n = assignedData.length;
            for (int i = 0; i < n; ++i) {
                Object obj = assignedData[i];
                if (obj != null) {
                    int m = data.size();
                    for (int j = 0; j < m; ++j) {
                        // Example: column 0 holds A, B, C and assignedData is {C, A}; rows 2 and 0
                        // join the selection, and moveRows then moves A and then C, in row order.
                        if (obj.equals(data.getValueAt(j, 0))) {
                            unassignedT.getSelectionModel().addSelectionInterval(j, j);
                            break;
                        }
                    }
                }
            }
            moveRows(unassignedT, assignedT);
            unassignedT.clearSelection();
        }
    }

    public AssignPanel(DTable assignedT, DTable unassignedT) {
        this(assignedT, unassignedT, "Assigned", "Unassigned");
    }

    /**
     * Order matters here: createWidgets builds the buttons and listeners that setLayout and
     * setupListeners use. allData and the search listener are taken afterwards, from the
     * unassigned model as it is at that moment.
     */
    public AssignPanel(DTable assignedT, DTable unassignedT, String assignedL, String unassignedL) {
        setName("AssignPanel");

        this.assignedT = assignedT;
        this.unassignedT = unassignedT;
        this.assignedL = assignedL;
        this.unassignedL = unassignedL;

        createWidgets();
        setLayout();
        setupListeners();

        allData = unassignedT.getDModel().getDataVector();
        // The search filters unassignedT on column 0 as the text field's document changes.
        searchListener = new SearchListener(unassignedT, 0);
        searchTF.getDocument().addDocumentListener(searchListener);
        GuiUtil.setFocus(searchTF);
    }

    public void setChanged(boolean b) {
        DBG.msg(this, "setChanged " + b);
        changed = b;
    }

    public boolean hasChanged() {
        DBG.msg(this, "hasChanged " + changed);
        return changed;
    }

    /**
     * Includes rows that a current search hides, since it reads allData rather than the table's
     * model.
     */
    public TableData getUnassigned() {
        return new TableData(allData, unassignedT.getDModel().getColumnNames());
    }

    protected void createWidgets() {
        searchTF = new JTextField(20);

        assignB = new JButton();
        assignAllB = new JButton();
        unassignB = new JButton();
        unassignAllB = new JButton();
        // Called before any listener exists, so the buttons start in the right state: assign and
        // unassign are disabled while nothing is selected.
        setEnables();

        GuiUtil.setupButton(assignB, null, "assign", "Assign Selected Items");
        GuiUtil.setupButton(assignAllB, null, "assignall", "Assign All");
        GuiUtil.setupButton(unassignB, null, "unassign", "Unassign Selected Items");
        GuiUtil.setupButton(unassignAllB, null, "unassignall", "Unassign All");

        GuiUtil.setVisibleRows(assignedT, 20);
        GuiUtil.setVisibleRows(unassignedT, 20);
        modelListener = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                DBG.eventMsg(this, e);
                setEnables();
            }
        };

        // When either table gets a new model, modelListener is detached from the old model and
        // attached to the new one, so the enables keep following the rows actually shown.
        tableListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                DBG.eventMsg(this, e);
                if ("model".equals(e.getPropertyName())) {
                    TableModel oldModel = (TableModel) e.getOldValue();
                    oldModel.removeTableModelListener(modelListener);

                    TableModel newModel = (TableModel) e.getNewValue();
                    newModel.addTableModelListener(modelListener);
                    setEnables();
                }
            }
        };

        assignedT.getModel().addTableModelListener(modelListener);
        unassignedT.getModel().addTableModelListener(modelListener);
        //assigned list changes model
        assignedT.addPropertyChangeListener("model", tableListener);
        //unassigned list changes model
        unassignedT.addPropertyChangeListener("model", tableListener);
    }

    /**
     * Sizes each column of both tables to the unassigned data's width for that column, capped at
     * 200, so the two tables line up. It then attaches the search panel at the bottom left and the
     * unassigned table on the left, reaching down to the search panel with its right edge at
     * position 45. The button column goes to its right from position 25, and the assigned table
     * fills the rest up to the right edge.
     */
    private void setLayout() {
        TableColumnModel tcm = unassignedT.getColumnModel();
        int n = tcm.getColumnCount();
        for (int i = 0; i < n; ++i) {
            TableColumn tc = tcm.getColumn(i);
            Object colName = tc.getIdentifier();

            int width = GuiUtil.setColumnDataWidth(unassignedT, tc.getIdentifier());
            // Example: a column whose data needs 340 gets 200 in both tables, while one needing 80
            // keeps 80.
            width = Math.min(width, 200);
            GuiUtil.setColumnWidth(unassignedT, colName, width);
            GuiUtil.setColumnWidth(assignedT, colName, width);
        }

        setLayout(new AttachLayout());
        Attachments ac = new Attachments();

        Container searchPanel = GuiUtil.setupLeftColumn(null, new String[] {"Search"}, new JComponent[] {searchTF});

        ac.bottomAttachment = ATTACH_CONTAINER;
        ac.leftAttachment = ATTACH_CONTAINER;
        add(searchPanel, ac);

        LabeledField unassignedLF = new LabeledField(null, unassignedL, unassignedT);
        ac.clear();
        ac.topAttachment = ATTACH_CONTAINER;
        ac.leftAttachment = ATTACH_CONTAINER;
        add(unassignedLF.getLabel(), ac);

        ac.topAttachment = ATTACH_COMPONENT;
        ac.bottomAttachment = ATTACH_COMPONENT;
        ac.bottomComponent = searchPanel;
        ac.rightAttachment = ATTACH_POSITION;
        ac.rightPosition = 45;
        add(new JScrollPane(unassignedT), ac);

        ac.clear();
        ac.leftAttachment = ATTACH_COMPONENT;
        ac.leftOffset = 11;
        ac.topAttachment = ATTACH_POSITION;
        ac.topPosition = 25;
        add(assignAllB, ac);
        ac.clear();
        ac.leftAttachment = ATTACH_OPPOSITE_COMPONENT;
        ac.topAttachment = ATTACH_COMPONENT;
        // These attachments are reused unchanged for the three remaining buttons, each attached on
        // top with an offset of 11.
        ac.topOffset = 11;

        add(assignB, ac);
        add(unassignB, ac);
        add(unassignAllB, ac);

        ac.clear();
        ac.topAttachment = ATTACH_CONTAINER;
        ac.leftAttachment = ATTACH_COMPONENT;
        ac.leftOffset = 11;
        LabeledField assignedLF = new LabeledField(null, assignedL, assignedT);
        add(assignedLF.getLabel(), ac);

        ac.clear();
        ac.topAttachment = ATTACH_COMPONENT;
        ac.leftAttachment = ATTACH_OPPOSITE_COMPONENT;
        ac.rightAttachment = ATTACH_CONTAINER;
        ac.bottomAttachment = ATTACH_COMPONENT;
        ac.bottomComponent = searchPanel;
        add(new JScrollPane(assignedT), ac);
    }

    /**
     * Moves the selected rows of fromT to the end of toT in ascending row order, then clears
     * fromT's selection and marks the panel changed; with no selection nothing moves, but changed
     * is still set.
     */
    protected void moveRows(DTable fromT, DTable toT) {
        int rows[] = fromT.getSelectedRows();
        int moved = 0;

        int n = rows.length;
        for (int i = 0; i < n; ++i) {
            // getSelectedRows is ascending, and each removal shifts the later rows up by one, so
            // the index is reduced by the number already moved. Example: selection {1, 3, 4}
            // removes indices 1, 2 and 2.
            int index = rows[i] - moved++;
            Vector row = fromT.getRow(index);
            fromT.removeRow(index);
            toT.addRow(row);

            // If the unassigned table currently holds a vector other than allData, removeRow and
            // addRow did not touch allData, so the row is removed from it or added to it here;
            // when they are the same vector, the table call already did this.
            if (fromT == unassignedT && fromT.getDModel().getDataVector() != allData) {
                allData.remove(row);
            } else if (toT == unassignedT && toT.getDModel().getDataVector() != allData) {
                allData.add(row);
            }
        }

        // Re-runs the current search so rows returned to the unassigned side are filtered like the
        // rest.
        if (toT == unassignedT) {
            searchListener.doSearch(searchTF);
        }

        fromT.clearSelection();
        setChanged(true);
    }

    /**
     * Wires the four buttons and the double-clicks to moveRows; the All buttons first select every
     * row of their source table.
     */
    protected void setupListeners() {
        assignB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DBG.eventMsg(this, e);
                AssignPanel.this.moveRows(unassignedT, assignedT);
            }
        });

        assignAllB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DBG.eventMsg(this, e);
                unassignedT.selectAll();
                AssignPanel.this.moveRows(unassignedT, assignedT);
            }
        });

        unassignB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DBG.eventMsg(this, e);
                AssignPanel.this.moveRows(assignedT, unassignedT);
            }
        });

        unassignAllB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DBG.eventMsg(this, e);
                assignedT.selectAll();
                AssignPanel.this.moveRows(assignedT, unassignedT);
            }
        });

        assignedT.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                DBG.eventMsg(this, e);
                if (e.getValueIsAdjusting()) {
                    return;
                }

            }
        });

        unassignedT.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                DBG.eventMsg(this, e);
                if (e.getValueIsAdjusting()) {
                    return;
                }
            }
        });

        unassignedT.addMouseListener(new MouseAdapter() { // double-click assigns
            public void mouseClicked(MouseEvent e) {
                DBG.eventMsg(this, e);

                // A double-click moves rows only while the assigned table is enabled; the same
                // check guards the unassign double-click and the All button enables.
                if (assignedT.isEnabled() && e.getClickCount() > 1) {
                    moveRows(unassignedT, assignedT);
                }
            }
        });

        assignedT.addMouseListener(new MouseAdapter() {  // double-click unassigns
            public void mouseClicked(MouseEvent e) {
                DBG.eventMsg(this, e);

                if (assignedT.isEnabled() && e.getClickCount() > 1) {
                    moveRows(assignedT, unassignedT);
                }
            }
        });

        // Keeps selection exclusive between the tables: a settled selection change in one table
        // clears the other table's selection and then updates the enables.
        ListSelectionListener lsl = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                DBG.eventMsg(this, e);
                if (e.getValueIsAdjusting()) {
                    return;
                }

                if (e.getSource().equals(assignedT.getSelectionModel())) {
                    // The listener is detached from the other model while clearing it; otherwise
                    // the clear would fire this listener again and wipe the selection just made.
                    unassignedT.getSelectionModel().removeListSelectionListener(this);
                    unassignedT.clearSelection();
                    unassignedT.getSelectionModel().addListSelectionListener(this);
                } else {
                    assignedT.getSelectionModel().removeListSelectionListener(this);
                    assignedT.clearSelection();
                    assignedT.getSelectionModel().addListSelectionListener(this);
                }
                setEnables();
            }
        };

        assignedT.getSelectionModel().addListSelectionListener(lsl);
        unassignedT.getSelectionModel().addListSelectionListener(lsl);
    }

    /**
     * Assign and unassign each need a selected row in their source table; the All buttons need
     * rows to move and an enabled assigned table.
     */
    private void setEnables() {
        assignB.setEnabled(unassignedT.getSelectedRow() >= 0);
        unassignB.setEnabled(assignedT.getSelectedRow() >= 0);
        assignAllB.setEnabled(assignedT.isEnabled() && unassignedT.getRowCount() > 0);
        unassignAllB.setEnabled(assignedT.isEnabled() && assignedT.getRowCount() > 0);
    }

    /**
     * Wraps the assigned model's current rows and column names.
     */
    public TableData getValue() {
        return new TableData(assignedT.getDModel().getDataVector(), assignedT.getDModel().getColumnNames());
    }
}
