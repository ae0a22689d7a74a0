/*
 * Holds a table as a list of row lists and a parallel list of column names, with optional column
 * classes. Values are read and written by row index and by column index or name, and name lookups
 * go through columns.indexOf before reaching the index methods. Reads out of range log an internal
 * error and throw. Writes out of range only log a debug message and change nothing. padShortRows
 * is needed before setting cells in rows shorter than the column list, because setValueAt rejects
 * columns past a row's current size.
 */
package com.uc4.be.data;

import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TableData implements Serializable
{
	static final long	serialVersionUID	= 5108623812971940979L;
	public TableData()
	{
	}
	public TableData(List aData, List aColumns)
	{
		columns = aColumns;
		data = aData;
	}
	public TableData(List aData, String[] aColumns)
	{
		this(aData, Arrays.asList(aColumns));
	}
	public TableData(List aData, String[] aColumns, Class[] aColumnClasses)
	{
		this(aData, aColumns);
		columnClasses = aColumnClasses;
	}
	public static Vector getVector(List l)
	{
		Vector v = null;
		if (l instanceof Vector)
			v = (Vector) l;
		else
			v = new Vector(l);
		return v;
	}
	public Object clone()
	{
		// Copies every row list and the column list, so edits to the copy's rows leave this table
		// untouched. The cell objects themselves are shared, and columnClasses is not carried
		// over.
		List cloneData = new ArrayList(data.size());
		for (int i = 0, n = data.size(); i < n; i++)
			cloneData.add(new ArrayList((List) data.get(i)));
		return new TableData(cloneData, new ArrayList(columns));
	}
	public void padShortRows()
	{
		int columnCnt = columns.size();
		for (int i = 0, n = data.size(); i < n; i++)
		{
			List row = getRow(i);
			if (row.size() < columnCnt)
			{
				for (int j = row.size(); j < columnCnt; j++)
					row.add(null);
			}
		}
	}
	public List getRow(int index)
	{
		return (List) data.get(index);
	}
	public Object getValueAt(int row, int column)
	{
		Object obj = null;
		if (row < data.size() && column >= 0 && column < columns.size())
		{
			List l = (List) data.get(row);
			obj = l.get(column);
		}
		else
		{
			// The exception reports the column index, unless the row is past the end; for example,
			// row 5 of a 3-row table reports 5.
			int index = column;
			if (row >= data.size())
				index = row;
			ArrayIndexOutOfBoundsException ex = new ArrayIndexOutOfBoundsException(index);
			ErrorMsg.msg(Errno.INTERNAL, ex, "index out of range " + row + " " + columns + " > " + data.size() + " " + columns.size());
			throw ex;
		}
		return obj;
	}
	public Object getValueAt(int row, String column)
	{
		int colInx = columns.indexOf(column);
		if (colInx < 0)
		{
			IllegalArgumentException ex = new IllegalArgumentException(column);
			ErrorMsg.msg(Errno.INTERNAL, ex, "invalid column " + column + " " + columns);
			throw ex;
		}
		return getValueAt(row, colInx);
	}
	public String getStringAt(int row, String column)
	{
		return StringUtil.stringOf(getValueAt(row, column));
	}
	public String getStringAt(int row, int column)
	{
		return StringUtil.stringOf(getValueAt(row, column));
	}
	public int getIntAt(int row, int column)
	{
		Object obj = getValueAt(row, column);
		// A null cell yields -1, so callers cannot tell an empty cell from a stored -1.
		if (obj == null)
			return -1;
		else if(obj instanceof Number)
			return ((Number)obj).intValue();
		else
			throw new IllegalArgumentException(StringUtil.stringOf(obj));
	}
	public int getIntAt(int row, String column)
	{
		Object value = getValueAt(row, column);
		if(value == null)
			return -1;
		int colInx = columns.indexOf(column);
		return  getIntAt(row, colInx);
	}
	public void setValueAt(Object value, int row, int column)
	{
		if (row < data.size() && column >= 0 && column < columns.size() && column < getRow(row).size())
		{
			List l = (List) data.get(row);
			l.set(column, value);
		}
		else
		{
			DBG.msg(this, "index out of range " + row + " " + columns + " > " + data.size() + " " + columns.size());
		}
	}
	public void setValueAt(Object value, int row, String column)
	{
		int colInx = columns.indexOf(column);
		// An unknown name gives index -1, which fails the column >= 0 test, so the write is only
		// logged.
		this.setValueAt(value, row, colInx);
	}
	public int size()
	{
		if (data != null)
			return data.size();
		return 0;
	}
	public Map rowToMap(int rowIndex)
	{
		Map map = new HashMap();
		List row = getRow(rowIndex);
		for (int i = 0, n = row.size(); i < n; i++)
		{
			Object value = row.get(i);
			// Keys are lower-cased column names, so columns "Name" and "NAME" share one key and
			// the later column's value wins.
			map.put(columns.get(i).toString().toLowerCase(), value);
		}
		return map;
	}
	public String toString()
	{
		TableData data = this.data == null ? this : ( TableData)clone();
		StringBuffer sb = new StringBuffer();
		if (data.data == null)
			sb.append("null");
		else
			sb.append(size());
		sb.append(" rows ");
		sb.append(data.columns);
		sb.append("\n");
		sb.append(data.data);
		return sb.toString();
	}
	public Class[] columnClasses;
	public List columns;
	public List data;
}
