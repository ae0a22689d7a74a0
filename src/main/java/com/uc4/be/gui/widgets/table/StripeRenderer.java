/*
 * A cell renderer that uses a private JTable's default renderer for each value class on non-null
 * values. It paints unselected rows alternately white and light blue. An optional Groovy closure
 * can then adjust or replace the component.
 */
package com.uc4.be.gui.widgets.table;

import groovy.lang.Closure;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class StripeRenderer extends DefaultTableCellRenderer {

    private static final Color oddRowColor = new Color(240, 246, 255);

    /**
     * This single static JTable is never shown and supplies the stock renderers for Boolean,
     * Number and other classes to all StripeRenderer instances.
     */
    private static final JTable jtable = new JTable();
    
    private Closure closure;
    
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        Component component = null;
        if (value == null )
        {
            // Null values have no class to look up, so this label renderer draws them.
            component = super.getTableCellRendererComponent(table, value,isSelected, hasFocus, row, column);
        }
        else
        {
        	TableCellRenderer renderer = jtable.getDefaultRenderer(value.getClass());
        	component = renderer.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
        }
        if (!isSelected)
        {
            // Rows are striped by view row: odd rows (1, 3, ...) get the light color and even rows
            // white. Selected rows keep the selection background set by the delegate.
            if (row % 2 == 1)
                component.setBackground(oddRowColor);
            else
                component.setBackground(Color.WHITE);
        }

        if (closure != null)
        {
        	// The closure gets the component, value, both flags, row and column, and its return
        	// value, cast to Component, is what the table paints.
        	return (Component) closure.call(new Object[]{component, value, new Boolean(isSelected), new Boolean(hasFocus), new Integer(row), new Integer(column)});
        }
        return component;
    }
    
    public void setClosure(Closure closure)
    {
    	this.closure = closure;
    }
}
