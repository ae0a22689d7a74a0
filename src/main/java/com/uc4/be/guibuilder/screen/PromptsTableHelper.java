/*
 * Links a table of prompt rows to a modal edit dialog and to a container of hidden text fields.
 * The add, update and delete buttons supplied through setters open the dialog or remove the
 * selected row. Groovy closures from the caller clear the input panel, fill it from a row and read
 * it back as an array of column values. After each change updateValues() rebuilds one hidden field
 * per cell named prefix_row_col, and setInitialValues() reads rows back from the enclosing
 * XmlGuiPanel's "mapdata" map using the same names. Buttons, closures and the input panel must be
 * set before the dialog is used.
 */
package com.uc4.be.guibuilder.screen;

import com.uc4.be.gui.widgets.table.DTableModel;
import com.uc4.be.guibuilder.guicomp.GUITable;

import groovy.lang.Closure;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PromptsTableHelper
{
    private JPanel promptsPanelContainer;
    private DTableModel tableModel;
    private GUITable table;
    private Map promptsMap;
    private String xmlNamePrefixString;
    private JDialog inputDialog;
    private JPanel inputPanel;
    private JButton saveButton;
    private JButton cancelButton;
    private Closure getDataClosure;
    private Closure setDataClosure;
    private Closure clearPanelComponentClosure;
    /**
     * Either UPDATE_MODE or SAVE_MODE; until set it is 0, which showDialog() treats like SAVE_MODE
     * by clearing the panel, while Save treats it as an update.
     */
    private int mode;
    private JButton addButton;
    private JButton updateButton;
    private JButton deleteButton;
    
    public static final int UPDATE_MODE = 1;
    public static final int SAVE_MODE = 2;

    /**
     * All four arguments are required, and mainComponent must lie inside an XmlGuiPanel whose
     * "mapdata" client property holds the saved values, or construction fails.
     */
    public PromptsTableHelper(String xmlNamePrefix, JComponent mainComponent,
                              JPanel promptsPanelContainer, GUITable table) 
    {
        if (xmlNamePrefix == null) {
            throw new RuntimeException("xmlNamePrefix value must be specified.");
        }
        if (mainComponent == null) {
            throw new RuntimeException("main component value must be specified.");
        }
        if (promptsPanelContainer == null) {
            throw new RuntimeException("promptsPanelContainer value must be specified.");
        }
        if (table == null) {
            throw new RuntimeException("table reference value must be specified");
        }
        this.xmlNamePrefixString = xmlNamePrefix;
        this.table = table;
        tableModel = table.getDModel();
        JComponent comp = (JComponent)SwingUtilities.getAncestorOfClass(XmlGuiPanel.class, mainComponent);
        promptsMap = (Map)comp.getClientProperty("mapdata");
        if (promptsMap == null) {
            throw new RuntimeException("promptsMap is null, you probably passed in the wrong main component reference.");
        }
        this.promptsPanelContainer = promptsPanelContainer;
        
        // initialize the details component
        inputDialog = new JDialog();
        // Modal, so showDialog() blocks until Save or Cancel disposes the dialog.
        inputDialog.setModal(true);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        saveButton = new JButton("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (getDataClosure == null) {
                    throw new RuntimeException("You must set the getData closure by executing the setGetDataFromPanelClosure method.");
                }
            
                // The closure returns one value per column, e.g. {"name", "default"} becomes a
                // two-cell row; Save appends it in SAVE_MODE and otherwise replaces the selected
                // row.
                Object[] data = (Object[])getDataClosure.call();
                Vector vec = new Vector();
                for (int i=0; i < data.length; i++) {
                    vec.add(data[i]);
                }
                if (mode == SAVE_MODE) {
                    tableModel.addRow(vec);
                } else {
                    tableModel.replaceRow(table.getSelectedRow(), vec);
                    tableModel.fireTableStructureChanged();
                }
                // The hidden fields are rebuilt after every save so they match the model.
                updateValues();        
                inputDialog.dispose();
            }
        });
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputDialog.dispose(); 
            }
        });
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        inputDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // The button references are set only through setters after the constructor returns, so the
        // initial state (add on, update and delete off) is applied later on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (addButton != null) {
                    addButton.setEnabled(true);
                }
                if (updateButton != null) {
                    updateButton.setEnabled(false);
                }
                if (deleteButton != null) {
                    deleteButton.setEnabled(false);
                }
            }
       });
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Update and delete are enabled only while a row is selected; add stays enabled.
                boolean enable = table.getSelectedRow() != -1;
                if (addButton != null) {
                    addButton.setEnabled(true);
                }
                if (updateButton != null) {
                    updateButton.setEnabled(enable);
                }
                if (deleteButton != null) {
                    deleteButton.setEnabled(enable);
                }
            }
        });
        
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                // A double-click on a selected row acts like pressing the update button, if one is
                // set.
                if (e.getClickCount() > 1 && table.getSelectedRow() != -1) {
                    if (updateButton != null) {
                        updateButton.doClick();
                    }
                }
            }
        });
    }

    /**
     * Adding switches to SAVE_MODE, so the dialog opens with a cleared panel and Save appends a
     * row.
     */
    public void setAddButtonRef(JButton button) {
        addButton = button;
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setUpdateMode(PromptsTableHelper.SAVE_MODE);
                showDialog();  
            }
        });
    }

    /**
     * Updating fills the panel from the selected row, and Save then replaces that row.
     */
    public void setUpdateButtonRef(JButton button) {
        updateButton = button;
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setUpdateMode(PromptsTableHelper.UPDATE_MODE);
                showDialog();
            }
        });
    }
    
    public void setDeleteButtonRef(JButton button) {
        this.deleteButton = button;
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With no selection nothing is removed, but the hidden fields are still rebuilt.
                int ind = table.getSelectedRow();
                if (ind != -1) {
                    tableModel.removeRow(ind);
                }
                updateValues();
            }
        });
    }
    
    public void setGetDataFromPanelClosure(Closure closure) {
        this.getDataClosure = closure;
    }
    
    public void setPutDataInPanelClosure(Closure closure) {
        this.setDataClosure = closure;
    }

    public void setClearPanelComponentClosure(Closure closure) {
        this.clearPanelComponentClosure = closure;
    }

    /**
     * The panel fills the dialog's centre, above the button bar, and the dialog is packed to fit
     * it.
     */
    public void setInputPanel(JPanel panel) {
        inputPanel = panel;
        inputDialog.getContentPane().add(panel);
        inputDialog.pack();
    }
            
    public void setUpdateMode(int mode) {
        this.mode = mode;
    }
    
    /**
     * In UPDATE_MODE a row must be selected. The dialog is modal, so the selection stays until Save
     * or Cancel, and this returns only then.
     */
    public void showDialog() {
        if (mode == UPDATE_MODE) {
            int ind = table.getSelectedRow();
            Vector v = tableModel.getRow(ind);    
            if (setDataClosure == null) {
                throw new RuntimeException("You must set the setData closure by executing the setPutDataInPanelClosure method.");
            }
            setDataClosure.call(v);
        } else {
            if (clearPanelComponentClosure == null) {
                throw new RuntimeException("You must set the clearData closure by executing the setClearPanelComponentClosure method.");
            }
            clearPanelComponentClosure.call();
        }
        inputDialog.setVisible(true);
    }
    
    public void disposeDialog() {
        inputDialog.dispose();
    }
    
    public void setDialogTitle(String title) {
        inputDialog.setTitle(title);
    }

    /**
     * Rebuilds the hidden fields from scratch: each cell becomes an invisible text field whose
     * xmlName and name are prefix_row_col, e.g. prefix "prompt", row 1, column 2 gives
     * "prompt_1_2". Every cell value must be a String.
     */
    public void updateValues() {
        promptsPanelContainer.removeAll();
        for (int ind=0; ind < tableModel.getRowCount(); ind++) {
            Vector vec = tableModel.getRow(ind);
            for (int col=0; col < vec.size(); col++) {
                String data = (String)vec.get(col);
                JTextField field = new JTextField(0);
                field.setText(data.toString());
                String name = xmlNamePrefixString + "_" + ind + "_" + col;
                field.putClientProperty("xmlName", name);
                field.putClientProperty("name", name);
                field.setVisible(false);
                promptsPanelContainer.add(field);
            }
        }
    }
    
    public void setInitialValues() {
        // Reads rows in order until prefix_row_0 is missing, and within a row reads columns until
        // a value is missing; e.g. keys p_0_0, p_0_1 and p_1_0 give a two-cell row and a one-cell
        // row, and a missing p_1_0 stops reading before any p_2_0. Rows are appended to whatever
        // the model already holds, then the hidden fields are rebuilt.
        int ind = 0;
        while (true) {
            int col = 0;
            String key = xmlNamePrefixString + "_" + ind + "_" + col;
            if (!promptsMap.containsKey(key)) {
                break;
            }
            Vector vec = new Vector();
            while (true) {
                key = xmlNamePrefixString + "_" + ind + "_" + col;
                String value = (String)promptsMap.get(key);
                if (value == null) {
                    break;
                }
                vec.add(value);
                col++;
            }
            tableModel.addRow(vec);
            ind++;
        }
        updateValues();
    }

}
