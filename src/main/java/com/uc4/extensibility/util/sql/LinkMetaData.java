/*
 * Holds the two tables of a link and the key column names on each side. Key arrays start null and
 * grow by one slot on each add, keeping call order, while the setters replace them outright with
 * the array given.
 */
package com.uc4.extensibility.util.sql;

public class LinkMetaData
{
    private String fromTable;
    private String[] fromKeys;
    private String toTable;
    private String[] toKeys;
    
    /**
     * Each call allocates an array one longer and copies the old keys, so adding n keys copies
     * 0+1+...+(n-1) elements; the new key always lands in the last slot.
     */
    public void addFromKey(String key)
    {
        if (fromKeys == null)
        {
            fromKeys = new String[1];
        }
        else
        {
            String copy[] = fromKeys;
            fromKeys = new String[copy.length + 1];
            System.arraycopy(copy, 0, fromKeys, 0, copy.length);
        }
        fromKeys[fromKeys.length - 1] = key;
    }

    public void addToKey(String key)
    {
        if (toKeys == null)
        {
            toKeys = new String[1];
        }
        else
        {
            String copy[] = toKeys;
            toKeys = new String[copy.length + 1];
            System.arraycopy(copy, 0, toKeys, 0, copy.length);
        }
        toKeys[toKeys.length - 1] = key;
    }

    /**
     * Returns the stored array itself, null before any key was added or set, so changes made by
     * the caller show in this object.
     */
    public String[] getFromKeys()
    {
        return fromKeys;
    }

    public void setFromKeys(String[] fromKeys)
    {
        this.fromKeys = fromKeys;
    }

    public String getFromTable()
    {
        return fromTable;
    }

    public void setFromTable(String fromTable)
    {
        this.fromTable = fromTable;
    }

    public String[] getToKeys()
    {
        return toKeys;
    }

    public void setToKeys(String[] toKeys)
    {
        this.toKeys = toKeys;
    }

    public String getToTable()
    {
        return toTable;
    }

    public void setToTable(String toTable)
    {
        this.toTable = toTable;
    }

    /**
     * Only the two table names are printed; the key arrays are left out.
     */
    public String toString()
    {
        StringBuffer bf = new StringBuffer();
        bf.append("LinkMetaData: from: " + getFromTable() + " to: " + getToTable());
        return bf.toString();
    }
}
