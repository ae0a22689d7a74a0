/*
 * Base for source generators tied to one table's metadata and a target package. Subclasses
 * implement writeClass and build on the protected helpers, which print the column array, the
 * column fields, a no-arg constructor and getter/setter pairs. All output goes to one PrintWriter
 * that must be set before any helper runs, because the helpers call it directly.
 */
package com.uc4.extensibility.util.sql;

import java.io.PrintWriter;

/**
 * Package-private, so only classes in this package can extend it.
 */
abstract class ToJava {
    
    protected TableMetaData table;
    protected String javaPackage;
    /**
     * Null until setWriter is called; TableToJava substitutes standard error when it is still
     * null.
     */
    protected PrintWriter writer;

    ToJava(TableMetaData table, String javaPackage) {
        this.table = table;
        this.javaPackage = javaPackage;
    }

    public void setWriter(PrintWriter writer) {
        this.writer = writer;

    }

    public PrintWriter getWriter() {
        return writer;
    }

    public abstract void writeClass();
    
    /**
     * Prints each string as its own line, then one blank line; an empty array prints only the
     * blank line.
     */
    protected void write(String[] s) {
        int n = s.length;
        for (int i = 0;i < n;i++) {
            writer.println(s[i]);
        }
        writer.println();
    }

    protected void writeColumns() {
        writer.println("  /** Column names for database object */");
        writer.println("  public static final String [][] COLUMNS = {");
        for (int i = 0; i < table.getColumns().size(); i++) {
            AbstractColumnMetaData col = (AbstractColumnMetaData) table.getColumns().get(i);
            writer.println("    {\"" + col.getColumnName() + "\",\"" + col.getJavaVariableName() + "\"},");
        }
        writer.println("  };\n");
        writer.println("  /** java instance variables for database columns */");
        for (int i = 0; i < table.getColumns().size(); i++) {
            AbstractColumnMetaData col = (AbstractColumnMetaData) table.getColumns().get(i);
            // Field types come from SQLUtil.getJavaType, the same mapping writeColumnMethods uses,
            // so each field, getter and setter has the same type.
            writer.println("  public " + SQLUtil.getJavaType(col.getSqlType()) + "\t" + col.getJavaVariableName() + ";");
        }
        writer.println();
    }

    protected void writeConstructor() {
        String constructor[] = {"  /** ", "   * No args constructor", "   */",
                                "  public " + table.getJavaClassName() + "() {}"};
        write(constructor);
    }

    /**
     * For each column in list order, writes a get<JavaMethodName> that returns the field and a
     * set<JavaMethodName> that assigns it.
     */
    protected void writeColumnMethods() {
        for (int i = 0; i < table.getColumns().size(); i++) {
            AbstractColumnMetaData col = (AbstractColumnMetaData) table.getColumns().get(i);
            writer.println("  /**");
            writer.println("   * getter method for column " + col.getColumnName());
            writer.println("   *");
            writer.println("   * @return  value of " + col.getColumnName());
            writer.println("   */");
            writer.println("  public " + SQLUtil.getJavaType(col.getSqlType()) + " get" + col.getJavaMethodName() + "() {");
            writer.println("    return " + col.getJavaVariableName() + ";");
            writer.println("  }");
            writer.println();
            writer.println("  /**");
            writer.println("   * setter method for columm " + col.getColumnName());
            writer.println("   *");
            writer.println("   * @param arg  value for column " + col.getColumnName());
            writer.println("   */");
            writer.println("  public void set" + col.getJavaMethodName() + "(" +
                           SQLUtil.getJavaType(col.getSqlType()) + " arg) {");
            writer.println("    " + col.getJavaVariableName() + " = arg;");
            writer.println("  }");
            writer.println();
        }
    }

}
