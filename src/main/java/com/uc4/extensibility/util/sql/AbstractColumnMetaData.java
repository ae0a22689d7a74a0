/*
 * Holds a column's name, SQL type and length, and caches a java variable name derived from the
 * column name through SQLUtil.makeValidJavaVariableName each time the name is set.
 */
package com.uc4.extensibility.util.sql;

class AbstractColumnMetaData
{
    protected String columnName;
    protected int sqlType;
    protected int length;

    private String javaVariableName;

    /**
     * Leaves every field unset, so javaVariableName stays null until setColumnName runs.
     */
    protected AbstractColumnMetaData()
    {
        super();
    }

    /**
     * @param columnName
     * @param sqlType
     * @param length
     */
    protected AbstractColumnMetaData(String columnName, int sqlType,
            int length)
    {
        super();
        // Going through the setter, not the field, keeps the cached java variable name in step
        // with the column name.
        setColumnName(columnName);
        this.sqlType = sqlType;
        this.length = length;
    }

    public String getColumnName()
    {
        return columnName;
    }

    /**
     * Sets the column name and derives the java variable name from it.
     * 
     * @param columName
     */
    public void setColumnName(String columName)
    {
        this.columnName = columName;
        this.javaVariableName = SQLUtil.makeValidJavaVariableName(columName);
    }

    public int getLength()
    {
        return length;
    }

    /**
     * @param length
     */
    public void setLength(int length)
    {
        this.length = length;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    /**
     * @param sqlType
     */
    public void setSqlType(int sqlType)
    {
        this.sqlType = sqlType;
    }

    /**
     * Computed from the column name on every call, unlike the java variable name, which is cached
     * when the name is set.
     */
    public String getObjectJavaName()
    {
        return SQLUtil.upperFirstLetter(getColumnName());
    }

    /**
     * Returns the same cached value as getJavaVariableName.
     */
    public String getJavaMethodName()
    {
        return javaVariableName;
    }

    public String getJavaVariableName()
    {
        return javaVariableName;
    }

    public String toString()
    {
        return "columname: " + columnName + " datatype: " + sqlType
                + " length: " + length;
    }
}
