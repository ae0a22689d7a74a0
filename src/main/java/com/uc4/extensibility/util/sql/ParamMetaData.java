/*
 * Column metadata for one procedure parameter, read by column label from one row of a TableData,
 * adding the parameter's in/out kind and type name to the base fields.
 */
package com.uc4.extensibility.util.sql;

import com.uc4.be.data.TableData;

public class ParamMetaData extends AbstractColumnMetaData
{
    public final int inOut;
    public final String typeName;

    /**
     * @param info
     *            query result describing the procedure parameters
     * @param row
     *            int
     */
    public ParamMetaData(TableData info, int row)
    {
        // The base constructor also derives the java variable name from COLUMN_NAME.
        super(info.getStringAt(row, "COLUMN_NAME"), info.getIntAt(row, "DATA_TYPE"), info.getIntAt(row, "LENGTH"));
        this.inOut = info.getIntAt(row, "COLUMN_TYPE");
        this.typeName = info.getStringAt(row, "TYPE_NAME");
    }
    
    public String toString()
    {
        return super.toString() + " inOut: " + inOut;
    }

}
