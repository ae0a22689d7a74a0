/*
 * A JTable bound to DTableModel that routes cell and row access by column name or view row to the
 * model, converting view rows to model rows where the runtime offers convertRowIndexToModel.
 * Headers can be replaced by Msgs lookups of the column identifiers, and the shown columns can be
 * limited to a list of names. One StripeRenderer draws every column class. setModel accepts only a
 * DTableModel and rebuilds the columns when the column names change.
 */
package com.uc4.be.gui.widgets.table;

import com.uc4.be.data.TableData;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Msgs;
import com.uc4.be.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class DTable extends JTable
{
	private TableCellRenderer stripeRenderer;
	protected List visibleColumns;
	private boolean translateHeader;

	public DTable()
	{
		this(new DTableModel(new Vector(), new Vector()));
	}
	
	public DTable(DTableModel dm)
	{
		this(dm, true);
	}
	
	public DTable(DTableModel dm, boolean translateHeader)
	{
		super(dm);
		this.translateHeader = translateHeader;

		translateHeader();
		stripeRenderer = new StripeRenderer();

		// Enable row sorting via reflection where the JRE supports it
		try
		{
			// Looked up by reflection so the class still runs on a JRE without
			// setAutoCreateRowSorter; there the exception is only logged and rows stay unsorted.
			Method method = getClass().getMethod("setAutoCreateRowSorter", new Class[]{boolean.class});
			method.invoke(this, new Object[]{Boolean.TRUE});
		}
		catch (Exception e)
		{
			DBG.msg(this, e.toString());
		}
	}
	
	public DTable(String[] visibleColumns, DTableModel dm)
	{
		this(dm);
		setVisibleColumns(visibleColumns);
	}
	
	public DTable(Vector rowData, Vector columnNames)
	{
		this(new DTableModel(rowData, columnNames));
	}
	
	public DTable(TableData data)
	{
		this(new DTableModel(data));
	}
	
	public DTable(DTableModel dm, TableColumnModel cm)
	{
        this(dm);
        setColumnModel(cm);
    }

    private void translateHeader()
    {
		// Headers are translated only when the flag is on and the thread context holds
		// MESSAGE_PROPERTIES; each header becomes Msgs.get of its identifier as a string.
		if (translateHeader && ThreadContext.getValue("MESSAGE_PROPERTIES") != null)
		{
			TableColumnModel tcm = getColumnModel();
			for (int i = 0, n = tcm.getColumnCount(); i < n; i++)
			{
				TableColumn tc = tcm.getColumn(i);
				tc.setHeaderValue(Msgs.get(StringUtil.stringOf(tc.getIdentifier())));
			}
		}
	}
	
	private void setVisibleColumns(String[] visibleColumns)
	{
		// Matching uses List.contains, so identifiers must equal the given strings. Hidden columns
		// are collected first because removing them while indexing the column model would skip
		// columns; the model data itself is untouched.
		this.visibleColumns = Arrays.asList(visibleColumns);
		
		List invisibleColumns = new ArrayList();
		
		TableColumnModel tcm = getColumnModel();
		
		for (int i = 0, n = tcm.getColumnCount(); i < n; i++)
		{
			TableColumn tc = tcm.getColumn(i);	
			if (!this.visibleColumns.contains(tc.getIdentifier()))
			{
				invisibleColumns.add(tc);
			}
		}
		
		for (int i = 0, n = invisibleColumns.size(); i < n; i++)
		{
			tcm.removeColumn((TableColumn) invisibleColumns.get(i));
		}
	}
	
	public DTableModel getDModel()
	{
		return (DTableModel) getModel();
	}
	
	public void setModel(TableModel model)
	{
		if (!(model instanceof DTableModel))
		{
			throw new IllegalArgumentException("must be DTableModel");
		}
		
		DTableModel dModel = (DTableModel) model;
		// JTable's constructor already calls this override before any model is set, so oldModel is
		// null there and no rebuild or translation happens; the DTable constructor translates
		// afterwards.
		DTableModel oldModel = getDModel();
		if (oldModel != null && model != null
				&& !oldModel.getColumnNames().equals(dModel.getColumnNames()))
		{
			// When the new column names differ, auto-creation is switched on so super.setModel
			// rebuilds the TableColumns; with equal names the existing columns, with their headers
			// and widths, are kept.
			setAutoCreateColumnsFromModel(true);
		}
		super.setModel(model);

		TableColumnModel tcm = getColumnModel();
		for (int i = 0, n = tcm.getColumnCount(); i < n; i++)
		{
			TableColumn tc = tcm.getColumn(i);
			// TableColumn.getIdentifier falls back to the header value when no identifier is set.
			// This pins the untranslated header as the identifier before translateHeader replaces
			// the header, which setVisibleColumns and name lookups rely on.
			if (tc.getIdentifier().equals(tc.getHeaderValue()))
			{
				tc.setIdentifier(tc.getHeaderValue());
			}
		}
		
		if (oldModel != null && getAutoCreateColumnsFromModel())
		{
			translateHeader();
		}

		// Auto-creation stays on only while there are no columns, so a later model with the same
		// names keeps the current columns.
		setAutoCreateColumnsFromModel(getColumnCount() == 0);
	}
	
	public Object getValueAt(int row, String columnName)
	{
		return getDModel().getValueAt(row, columnName);
	}

	public void setValueAt(Object value, int row, String columnName)
	{
		getDModel().setValueAt(value, row, columnName);
	}

	public Vector getRow(int row)
	{
		// Indices passed here are view indices, which sorting can reorder, so they are converted
		// to model indices before the model is touched.
		return getDModel().getRow(convertRowIndex(row));
	}

	public void addRow(Vector rowData)
	{
		getDModel().addRow(rowData);
	}
	
	public void replaceRow(int rowIndex, Vector rowData)
	{
		getDModel().replaceRow(convertRowIndex(rowIndex), rowData);
	}

	public void removeRow(int rowIndex)
	{
		getDModel().removeRow(convertRowIndex(rowIndex));
	}

	public int convertRowIndex(int rowIndex)
	{
		try
		{
			// Reflection keeps this usable where JTable has no convertRowIndexToModel. If the
			// lookup or the call fails, the view index is returned unchanged, which matches the
			// model order while rows are unsorted.
			Method method = super.getClass().getMethod("convertRowIndexToModel", new Class[] {Integer.TYPE});
			Integer n = (Integer) method.invoke(this, new Object[] {new Integer(rowIndex)});
			rowIndex = n.intValue();
		}
		catch (Exception e)
		{ 
			// keep the view index if it cannot be converted
		}
		return rowIndex;
	}

	/**
	 * Every column class, including Boolean and Number, gets the shared stripe renderer, which
	 * picks the per-class stock renderer itself.
	 */
	public TableCellRenderer getDefaultRenderer(Class columnClass)
	{
		return stripeRenderer;
	}
}
