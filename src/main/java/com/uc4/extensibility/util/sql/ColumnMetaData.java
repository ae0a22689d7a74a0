package com.uc4.extensibility.util.sql;

/**
 * A table column; key columns are marked from the table's primary keys.
 */
public class ColumnMetaData extends AbstractColumnMetaData
{
    private boolean key;

    public boolean isKey()
    {
        return key;
    }

    public void setKey(boolean key)
    {
        this.key = key;
    }
}
