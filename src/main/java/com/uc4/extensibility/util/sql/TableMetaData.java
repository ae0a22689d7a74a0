/*
 * Holds what is known about one table, view or procedure: its name, a Java class name derived from
 * it, its column list, a view flag, a primary-key flag and the database version string. SQLUtil
 * fills columns and key flags through addColumn, setColumns, getColumn and setPrimaryKey, and code
 * generators read them back.
 */
package com.uc4.extensibility.util.sql;

import java.util.ArrayList;
import java.util.List;

public class TableMetaData {

    private String databaseVersion;
    private String tableName;
    private boolean view;
    private List columns;
    private boolean primaryKey;
    private String className;

    public TableMetaData(String tableName, String databaseVersion) {
        setTableName(tableName);
        this.databaseVersion = databaseVersion;
    }

    /**
     * Characters from the invalid set become '_', the first other character is uppercased and the
     * rest lowercased: "ORDER.ITEMS" gives "Order_items".
     */
    public static String getJavaClassName(String dbName) {
        String invalidChars = "!@#$%^&*()+=.";
        StringBuffer bf = new StringBuffer();
        for (int i = 0, n = dbName.length(); i < n; i++) {
            if (invalidChars.indexOf(dbName.charAt(i)) != -1) {
                bf.append("_");
            } else {
                bf.append((i == 0) ? Character.toUpperCase(dbName.charAt(i)) : Character
                        .toLowerCase(dbName.charAt(i)));
            }
        }
        return bf.toString();
    }

    /**
     * The list is created on first use; a key column sets primaryKey, and adding columns never
     * clears it.
     */
    public void addColumn(ColumnMetaData column) {
        if (columns == null) {
            columns = new ArrayList();
        }
        if (!primaryKey && column.isKey()) {
            primaryKey = true;
        }
        columns.add(column);
    }

    /**
     * Matching is exact and case sensitive; null comes back when no column matches, and the column
     * list must have been set first.
     */
    public ColumnMetaData getColumn(String columnName) {
        ColumnMetaData col;
        for (int i = 0, sz = columns.size(); i < sz; i++) {
            col = (ColumnMetaData) columns.get(i);
            if (col.getColumnName().equals(columnName)) {
                return col;
            }
        }
        return null;
    }

    public void setColumns(List columns) {
        this.columns = columns;
    }

    public List getColumns() {
        return columns;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The class name is recomputed whenever the table name changes, so the two never drift apart.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
        className = getJavaClassName(tableName);
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    /**
     * Unlike getJavaClassName, the first character is kept as given and no characters are
     * replaced.
     */
    public String getObjectJavaName() {
        return SQLUtil.upperFirstLetter(getTableName());
    }

    public String getJavaClassName() {
        return className;
    }

    @Override
    public String toString() {
        StringBuffer bf = new StringBuffer();
        bf.append("TABLE_NAME: " + getTableName() + "\n");
        bf.append("VIEW: " + isView() + "\n");
        for (int i = 0; i < columns.size(); i++) {
            bf.append("  " + columns.get(i).toString() + "\n");
        }
        return bf.toString();
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(String databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

}
