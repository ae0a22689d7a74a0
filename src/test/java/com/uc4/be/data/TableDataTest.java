/*
 * Unit tests for TableData, rows addressed by index or by column name. One test reads and writes
 * cells through both forms of address. The other checks which bad indexes, names and values throw
 * and which writes are only logged. Both start from the same two-row table, whose second row holds
 * only its ID.
 */
package com.uc4.be.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TableDataTest
{
    private static TableData table()
    {
        List rows = new ArrayList();
        rows.add(new ArrayList(Arrays.asList(1, "Ann", " x ")));
        // A short row with just the ID, so Name and Note are missing until padShortRows fills them
        // with null.
        rows.add(new ArrayList(Arrays.asList(2)));
        return new TableData(rows, new String[] { "ID", "Name", "Note" });
    }

    @Test
    public void cellsByIndexAndName()
    {
        TableData t = table();
        assertEquals("Ann", t.getValueAt(0, "Name"));
        // getStringAt trims the cell, so " x " reads as "x", while rowToMap keeps the raw " x "
        // and lower-cases the column names as keys.
        assertEquals("x", t.getStringAt(0, 2));
        assertEquals(2, t.getIntAt(1, "ID"));
        assertEquals("{id=1, name=Ann, note= x }", new java.util.TreeMap(t.rowToMap(0)).toString());
        t.padShortRows();
        // After padding, the empty Name cell is null, and getIntAt returns -1 for it.
        assertEquals(-1, t.getIntAt(1, 1));
        t.setValueAt("Bob", 1, "Name");
        assertEquals("[[1, Ann,  x ], [2, Bob, null]]", t.data.toString());
    }

    @Test
    public void badIndexesAndValues()
    {
        TableData t = table();
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> t.getValueAt(2, 0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> t.getValueAt(0, 3));
        assertThrows(IllegalArgumentException.class, () -> t.getValueAt(0, "Age"));
        // A non-numeric cell such as "Ann" throws instead of giving -1.
        assertThrows(IllegalArgumentException.class, () -> t.getIntAt(0, 1));
        // Setting out of range is only logged.
        t.setValueAt("z", 0, "Age");
        t.setValueAt("z", 5, 0);
        // Row 1 still holds one cell, so column 2 is out of range for it and the write is dropped.
        t.setValueAt("z", 1, 2);
        assertEquals("[2]", t.getRow(1).toString());
        assertEquals("null rows null\nnull", new TableData().toString());
        // Setting a cell in the clone leaves the original's first cell at 1.
        TableData copy = (TableData) t.clone();
        copy.setValueAt(9, 0, 0);
        assertEquals(1, t.getValueAt(0, 0));
    }
}
