/*
 * A DefaultTableModel that addresses cells by column name, exposes rows and column names as the
 * underlying vectors, and keeps per-column editability in editableList, parallel to the column
 * identifiers. Lists and TableData are turned into vectors through TableData.getVector. replaceRow
 * swaps a whole row vector and fires an update for that row.
 */
package com.uc4.be.gui.widgets.table;

import com.uc4.be.data.TableData;
import com.uc4.be.util.DBG;
import com.uc4.be.util.StringUtil;

import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class DTableModel extends DefaultTableModel
{
	protected Vector editableList;

	public DTableModel()
	{
		// Here columnIdentifiers is empty, so editableList starts empty and every column counts as
		// read-only.
		editableList = new Vector(super.columnIdentifiers);
	}
	
	public DTableModel(Vector data, Vector columnNames)
	{
		super(data, columnNames);
		// Starts as a copy of the column names. A column stays read-only while its entry is still
		// the String name, until setCellEditable or setColumnEditable stores a Boolean. A column
		// added later has no entry and is read-only.
		editableList = new Vector(super.columnIdentifiers);
	}

	public DTableModel(List data, List columnNames)
	{
		this(TableData.getVector(data), TableData.getVector(columnNames));
	}

	public DTableModel(TableData data)
	{
	    this(data.data, data.columns);
	}
	
	public Object getValueAt(int row, String columnName)
	{
		// An unknown name gives index -1, and the row vector lookup then throws.
		return getValueAt(row, super.columnIdentifiers.indexOf(columnName));
	}
	
	public void setValueAt(Object value, int row, String columnName)
	{
		setValueAt(value, row, super.columnIdentifiers.indexOf(columnName));
	}

	public String getStringAt(int row, String columnName)
	{
		return StringUtil.stringOf(getValueAt(row, super.columnIdentifiers.indexOf(columnName)));
	}
	
	public void setData(Vector data)
	{
		// Keeps the current column identifiers while setDataVector replaces the rows; editableList
		// is left as it is.
		setDataVector(data, super.columnIdentifiers);
	}
	
	public void setData(List data)
	{
		setDataVector(TableData.getVector(data), super.columnIdentifiers);
	}

	
	public Vector getRow(int row)
	{
		// Returns the model's own row vector, so changing it alters the table without firing an
		// event.
		return (Vector) super.dataVector.get(row);
	}
	
	public int getColumnIndex(String name)
	{
		int n = super.columnIdentifiers.indexOf(name);
		// Unlike the other name-based accessors, this logs a missing name before returning -1.
		if (n < 0) DBG.msg(this, "column not found:  " + name + " in " + super.columnIdentifiers);
		return n;
	}
	
	public List getColumnNames()
	{
		// The live identifier vector is returned; DTable.setModel compares it with equals to
		// decide whether to rebuild columns.
		return super.columnIdentifiers;
	}
	

	public boolean isCellEditable(int row, int column)
	{
		// Example: names [A, B] after setColumnEditable(1, true) give [A, TRUE]. Column 0 still
		// holds the String "A" and is read-only, column 1 is editable, and column 2 is out of
		// range and read-only.
		if (column >= editableList.size() || editableList.get(column) instanceof String) return false;
		return ((Boolean) editableList.get(column)).booleanValue();
	}
	
	public void setCellEditable(int col, Boolean editable)
	{
		// Vector.set throws for a column beyond the list, so only columns present at construction
		// can be made editable.
		editableList.set(col, editable);
	}
	
	public void setColumnEditable(int col, boolean editable)
	{
		editableList.set(col, editable? Boolean.TRUE : Boolean.FALSE);
	}

	public void replaceRow(int rowIndex, Vector rowData)
	{
		getDataVector().set(rowIndex, rowData);
		// Fired as an update of just rowIndex across all columns, so listeners redraw that row
		// without a structure change.
		fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
	}
}
