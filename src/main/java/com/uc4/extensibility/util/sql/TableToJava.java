/*
 * Generates the Java source of a row class for one database table or view, printing it line by
 * line to the inherited writer. writeClass emits the imports, header, key and column arrays,
 * fields, accessors, CRUD methods, toString, toMap, equals, hashCode and isTable, and finish runs
 * after it. finish appends one reference method per matching link and then a getLinkTableClasses
 * method that lists the classes collected while those methods were written. The linkTables list is
 * the shared state: each link method adds its target class name to it, and that list both numbers
 * repeated method names and fills the generated class list.
 */
package com.uc4.extensibility.util.sql;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Generator for tables and views, one instance per table; finish needs the list of all instances
 * so that link targets can be found by table name.
 */
public final class TableToJava extends ToJava {

    /**
     * Links whose generated query binds values from this object's getters named after the target's
     * key columns; may be null, in which case finish writes no such methods.
     */
    private List linkMetaDataList;
    /**
     * Links whose generated query binds this table's own from-key columns to the target's to-key
     * columns, paired by position; may be null.
     */
    private List linkMetaDataUsingForeignKeyList;
    /**
     * Java class names of link targets in the order their methods were written; a name is added
     * once per method, so a target linked twice appears twice.
     */
    private List linkTables;

    /**
     * Both link lists are kept by reference and only read in finish; linkTables starts empty and
     * is filled only by the link-method builders.
     */
    public TableToJava(TableMetaData table, String javaPackage, List linkMetaDataList, List linkMetaDataUsingForeignKeyList) {
        super(table, javaPackage);
        this.linkMetaDataList = linkMetaDataList;
        this.linkMetaDataUsingForeignKeyList = linkMetaDataUsingForeignKeyList;
        linkTables = new ArrayList();
    }

    @Override
    public void writeClass() {
        // Without a writer set through setWriter, the generated source goes to standard error.
        if (writer == null) {
            writer = new PrintWriter(System.err);
        }
        // Key columns are collected once, in column order, and passed to writeEqualsAndHashCode at
        // the end of this method.
        List keyList = new ArrayList();
        for (int i = 0;  i < table.getColumns().size();i++) {
            ColumnMetaData col = (ColumnMetaData) table.getColumns().get(i);
            if (col.isKey()) keyList.add(col);
        }
        // The generated file imports java.io, java.sql and java.util wholesale, which covers
        // Serializable, Connection, PreparedStatement, ResultSet, List and ArrayList used by the
        // emitted methods.
        writer.println("package " + javaPackage + ";");
        writer.println();
        writer.println("import java.io.*;");
        writer.println("import java.sql.*;");
        writer.println("import java.util.*;");
        writer.println("import com.uc4.extensibility.util.sql.SQLStatementBuilder;");
        writer.println();
        writer.println("/**");
        writer.println(" * Class created for: " +table.getDatabaseVersion());
        writer.println(" * Time created:    : " + new Date());
        writer.println(" * Is table         : " + !table.isView());
        writer.println(" * Database obj name: " + table.getTableName());
        writer.println(" */");
        // PrimaryKeyIF is added only for a non-view with a primary key; a view that reports a
        // primary key still gets the plain declaration.
        if (table.isPrimaryKey() && !table.isView()) {
           writer.println("public class " + table.getJavaClassName()+ " implements Serializable, " +
                          "com.uc4.extensibility.util.sql.DatabaseObjectIF, \n       " +
                          "com.uc4.extensibility.util.sql.PrimaryKeyIF { ");
        } else {
           writer.println("public class " + table.getJavaClassName()+ " implements Serializable, " +
               "com.uc4.extensibility.util.sql.DatabaseObjectIF { ");
        }
        writer.println("  static final long serialVersionUID = 1L;");
        writer.println("  /** a list containing all tables with foreign keys too */");
        // Generated cache that is filled on first use by the getLinkTableClasses method written in
        // finish.
        writer.println("  private static List links = null;");
        writer.println();
        writer.println("  /** Database object name */");
        writer.println("  public static final String TABLE_NAME = \"" + table.getTableName() + "\";");
        writer.println("  /** Database object unique keys */");
        // Each entry pairs a key column name with its Java variable name; the trailing comma after
        // the last entry is legal in a Java array initializer, and a table without key columns
        // gets an empty array.
        writer.println("  public static final String [][] TABLE_KEYS = {");
        for (int i = 0; i < table.getColumns().size(); i++) {
            ColumnMetaData col = (ColumnMetaData) table.getColumns().get(i);
            if (col.isKey()) {
                writer.println("    {\"" + col.getColumnName() + "\",\"" + col.getJavaVariableName() + "\"},");
            }
        }
        writer.println("  };\n");
        // The inherited writers emit COLUMNS, the fields, the no-arg constructor and a get/set
        // pair per column; the getter names they produce are the ones toString, toMap, equals,
        // hashCode and the link methods call.
        writeColumns();
        writeConstructor();
        writeColumnMethods();
        // A view still gets an insert method with the same signature, but the generated body
        // throws SQLException instead of delegating to SQLStatementBuilder.
        if (!table.isView()) {
            writer.println("  /**");
            writer.println("  * inserts a row into " + table.getTableName() + " table");
            writer.println("  * @param connection jdbc connection object");
            writer.println("  */");
            writer.println("  public int insert(Connection connection) throws SQLException {");
            writer.println("    return SQLStatementBuilder.insert(connection, this);");
            writer.println("  }");
            writer.println();
        } else {
            writer.println("  /**");
            writer.println("  * Nop implementation");
            writer.println("  */");
            writer.println("  public int insert(Connection con) throws SQLException {");
            writer.println("     throw new SQLException(\"Table has no unique key, operation not supported for this table.\");");
            writer.println("  }");
            writer.println("");
        }
        // delete, update and query delegate to SQLStatementBuilder only for a non-view with a
        // primary key; in every other case all three are written with the same signatures but
        // throw SQLException.
        if (!table.isView() && table.isPrimaryKey()) {
            writer.println("  /**");
            writer.println("  * deletes a row from the " + table.getTableName() + " table");
            writer.println("  * @param connection jdbc connection object");
            writer.println("  */");
            writer.println("  public int delete(Connection connection, String whereClause) throws SQLException {");
            writer.println("    return SQLStatementBuilder.delete(connection,this, whereClause);");
            writer.println("  }");
            writer.println();
            writer.println("  /**");
            writer.println("  * updates a row in the " + table.getTableName() + " table");
            writer.println("  * @param connection jdbc connection object");
            writer.println("  */");
            writer.println("  public int update(Connection connection, String whereClause) throws SQLException {");
            writer.println("    return SQLStatementBuilder.update(connection,this, whereClause);");
            writer.println("  }");
            writer.println();
            writer.println("  /**");
            writer.println("  * reads one row from the " + table.getTableName() + " table");
            writer.println("  * @param connection jdbc connection object");
            writer.println("  */");
            writer.println("  public void query(Connection connection) throws SQLException {");
            writer.println("    SQLStatementBuilder.query(connection, this);");
            writer.println("  }");
            writer.println("");
        } else {
            writer.println("");
            writer.println("  /**");
            writer.println("  * Nop implementation");
            writer.println("  */");
            writer.println("  public int update(Connection con, String whereClause) throws SQLException {");
            writer.println("     throw new SQLException(\"Table has no unique key, operation not supported for this table.\");");
            writer.println("  }");
            writer.println("");
            writer.println("  /**");
            writer.println("  * Nop implementation");
            writer.println("  */");
            writer.println("  public int delete(Connection con, String whereClause) throws SQLException {");
            writer.println("     throw new SQLException(\"Table has no unique key, operation not supported for this table.\");");
            writer.println("  }");
            writer.println("");
            writer.println("  /**");
            writer.println("  * Nop implementation");
            writer.println("  */");
            writer.println("  public void query(Connection con) throws SQLException {");
            writer.println("     throw new SQLException(\"Table has no unique key, operation not supported for this table.\");");
            writer.println("  }");
            writer.println("");
        }
        writer.println("  /**");
        writer.println("  * reads rows from the " + table.getTableName() + " table using the passed where's clause");
        writer.println("  * @param connection jdbc connection object");
        writer.println("  * @param whereClause the wheres clause to use for the query");
        writer.println("  * @return an array on " + table.getJavaClassName()+ " objects");
        writer.println("  */");
        // Written for every table and view; the builder returns an Object array, and the generated
        // loop casts each element so the method returns the table's own array type.
        writer.println("  public " + table.getJavaClassName() + "[] queryFor" + table.getJavaClassName()+ "(Connection connection, ");
        writer.println("    String whereClause) throws SQLException {");
        writer.println("    Object ar[] = SQLStatementBuilder.queryFor(connection, this, whereClause);");
        writer.println("    " + table.getJavaClassName() + "[] dm = new " + table.getJavaClassName() + "[ar.length];");
        writer.println("    for (int i = 0;i < ar.length;i++) {");
        writer.println("       dm[i] = (" + table.getJavaClassName() + ") ar[i];");
        writer.println("    }");
        writer.println("    return dm;");
        writer.println("  }");
        writer.println();
        writer.println("  /**");
        writer.println("   * This method prints the table name, column name and value");
        writer.println("   * @return a string representing the values contained in the table");
        writer.println("   */");
        writer.println("  public String toString() {");
        writer.println("    StringBuffer bf = new StringBuffer(\"row: \");");
        // One append per column in column order, e.g. column ID with method name Id produces
        // bf.append("[ID]: "+getId()+" "); in the generated source.
        for (int i = 0; i < table.getColumns().size(); i++) {
            ColumnMetaData col = (ColumnMetaData) table.getColumns().get(i);
            writer.println("    bf.append(\"[" + col.getColumnName() + "]: \"" + "+get" + col.getJavaMethodName()
                    + "()+\" \");");
        }
        writer.println("    return bf.toString();");
        writer.println("  }");
        // toMap is written without a javadoc and uses fully qualified HashMap, so it does not
        // depend on the wildcard import.
        writer.println("  public java.util.HashMap toMap() {");
        writer.println("    java.util.HashMap map = new java.util.HashMap();");
        for (int i = 0; i < table.getColumns().size(); i++) {
            ColumnMetaData col = (ColumnMetaData) table.getColumns().get(i);
            // Keys are the upper-cased column names read from the columnName field, e.g. column id
            // produces map.put("ID", getId()); two columns that differ only in case would share
            // one key, and the later put wins.
            writer.println("    map.put(\"" + col.columnName.toUpperCase()
                    + "\", get" + col.getJavaMethodName()+ "());");
        }
        writer.println("  return map;");
        writer.println("  }");
        // Equality and hashing use only the key columns collected at the start of this method.
        writeEqualsAndHashCode(keyList);
    }

    /**
     * Writes the link methods to related tables and ends with the list of linked table
     * classes. The caller then writes the closing brace of the class.
     */
    public void finish(List tableToJavaList) throws Exception {
        String fileName = javaPackage + "/" + table.getJavaClassName();
        fileName = fileName.replace('.', '/');

        LinkMetaData lData = null;
        TableToJava toTable = null;
        TableMetaData toMtable = null;
        // A link counts when its from-table equals this table's name ignoring case; each generator
        // in tableToJavaList whose table name matches the to-table gets one method, and a link
        // with no matching generator writes nothing.
        if (linkMetaDataList != null) {
            for (int i = 0;i < linkMetaDataList.size();i++) {
                lData = (LinkMetaData) linkMetaDataList.get(i);
                // Both names are lower-cased before comparing, so the from-table test ignores case
                // just like the equalsIgnoreCase test on the target name below.
                if (table.getTableName().toLowerCase().equals(lData.getFromTable().toLowerCase())) {
                    for (int i1 = 0;i1 < tableToJavaList.size();i1++) {
                        toTable = (TableToJava) tableToJavaList.get(i1);
                        if (lData.getToTable().equalsIgnoreCase(toTable.table.getTableName())) {
                            toMtable = toTable.table;
                            buildTableLinkMethod(toMtable, lData);
                        }
                    }
                }
            }
        }
        // Same matching as the loop above, but these methods bind this table's from-key values;
        // they are written after all methods from the first list, so their numbered suffixes
        // continue from those.
        if (linkMetaDataUsingForeignKeyList != null) {
            for (int i = 0;i < linkMetaDataUsingForeignKeyList.size();i++) {
                lData = (LinkMetaData) linkMetaDataUsingForeignKeyList.get(i);
                if (table.getTableName().toLowerCase().equals(lData.getFromTable().toLowerCase())) {
                    for (int i1 = 0;i1 < tableToJavaList.size();i1++) {
                        toTable = (TableToJava) tableToJavaList.get(i1);
                        if (lData.getToTable().equalsIgnoreCase(toTable.table.getTableName())) {
                            toMtable = toTable.table;
                            buildTableLinkMethodUsingForeignKeys(toMtable, lData);
                        }
                    }
                }
            }
        }
        writer.println("");
        writer.println("  /**");
        writer.println("   * returns a list of Class objects representing");
        writer.println("   * tables that are linked using foreign keys.");
        writer.println("   * @return a list of java class objects");
        writer.println("   */");
        writer.println("  public static List getLinkTableClasses() {");
        // In the generated class the list is built on the first call and the same list is returned
        // afterwards.
        writer.println("    if (links == null) {");
        writer.println("      links = new ArrayList();");
        // One add per entry in linkTables, so names [Dept, Dept] produce two links.add(Dept.class)
        // lines; with no links the generated list stays empty.
        for (int i = 0;i < linkTables.size();i++) {
            writer.println("      links.add(" + linkTables.get(i) + ".class);");
        }
        writer.println("    }");
        writer.println("    return links;");
        writer.println("  }");
    }

    /**
     * Writes hashCode and equals over the given key columns, then isTable; with an empty key list
     * the generated hashCode always returns 7 and equals is true for any two instances of the
     * class.
     */
    public void writeEqualsAndHashCode(List keyList) {
     writer.println();
     writer.println("  /**");
     writer.println("   * uses the unique keys of the table to calculate hash");
     writer.println("   * @return unique hash code for object");
     writer.println("   */");
     writer.println("  public int hashCode() {");
     // The generated hash starts at 7, and each non-null key multiplies it by that key's hashCode,
     // e.g. key hash codes 2 and 3 give 42; a null key leaves the value unchanged.
     writer.println("    int hash = 7;");
     for (int i = 0;i < keyList.size();i++) {
       ColumnMetaData col = (ColumnMetaData) keyList.get(i);
       writer.println("    if ( get" +col.getJavaMethodName()+ "() != null) ");
       writer.println("      hash *= get" +col.getJavaMethodName()+"().hashCode();");

     }
     writer.println("    return hash;");
     writer.println("  }");
     writer.println("");
     writer.println("  /**");
     writer.println("   * compares objects using the unique keys for the object");
     writer.println("   * @param obj object to compare");
     writer.println("   * @return true equals otherwise false" );
     writer.println("   */");
     writer.println("  public boolean equals(Object obj) {");
     writer.println("    if (obj == null)");
     writer.println("       return false;");
     writer.println("    if (!(obj instanceof " + table.getJavaClassName() + "))");
     writer.println("       return false;");
     writer.println("    boolean doesEqual = true;");
     writer.println("    " + table.getJavaClassName() + " robj = (" + table.getJavaClassName() + ") obj;");
     // For each key, the generated code returns false when exactly one side is null, then when
     // both are non-null but not equal; two nulls count as equal, so the loop moves on to the next
     // key.
     for (int i = 0;i < keyList.size();i++) {
       ColumnMetaData col = (ColumnMetaData) keyList.get(i);
       writer.println("    if ( (get" + col.getJavaMethodName()+ "() == null &&");
       writer.println("         robj.get" + col.getJavaMethodName()+ "() != null) || ");
       writer.println("         (robj.get" + col.getJavaMethodName()+ "() == null && ");
       writer.println("          get" +col.getJavaMethodName()+"() != null))");
       writer.println("         return false;");
       writer.println("    if ( get" + col.getJavaMethodName() + "() != null && !(get" + col.getJavaMethodName() + "().equals(");
       writer.println("         robj.get" +col.getJavaMethodName()+ "())))");
       writer.println("           return false;");
     }
     writer.println("    return true;");
     writer.println("  }\n");
     writer.println("  /**");
     writer.println("   * does the object represent a table or view" );
     writer.println("   * @return true for table otherwise view");
     writer.println("   */");
     writer.println("  public boolean isTable() {");
     // The literal is fixed at generation time from whether the metadata marks a view.
     writer.println("    return " + (table.isView() ? "false" : "true") + ";");
     writer.println("  }\n");
   }

   /**
    * Writes a get<ObjectJavaName>Refs method that selects the target rows whose to-key columns
    * equal the values returned by this object's getters named after those same target columns.
    */
   private void buildTableLinkMethod(TableMetaData toTable, LinkMetaData linkData) {
       // Adding before counting gives the first method for a target a count of 1, so it gets no
       // numeric suffix.
       linkTables.add(toTable.getJavaClassName());
       // A target reached again gets a numbered name: get<ObjectJavaName>Refs2, Refs3, ...
       int count = Collections.frequency(linkTables, toTable.getJavaClassName());
       writer.println("  /**");
       writer.println("   * gets an of " + toTable.getJavaClassName()+ " objects based on");
       writer.println("   * primary and foreign key relationships.");
       writer.println("   * " + table.getTableName() + " -> "+ toTable.getTableName() + " link");
       writer.println("   * @param connection jdbc database connection object");
       writer.println("   * @return an array of " + toTable.getJavaClassName()+ " objects");
       writer.println("   */");
       writer.println("  public " + toTable.getJavaClassName() + "[] get" +
                      toTable.getObjectJavaName() + "Refs" + (count > 1 ? "" + count : "") + "(Connection connection) throws SQLException {");
       writer.println("    PreparedStatement stmt = connection.prepareStatement(");
       writer.println("      \"SELECT * FROM " + toTable.getTableName() + " WHERE \"+");
       // The WHERE clause is written as concatenated literals, e.g. to-keys A and B give "A = ? "
       // + " AND " + "B = ? " + "" in the generated source.
       for (int i = 0;i < linkData.getToKeys().length;i++) {
           ColumnMetaData col = toTable.getColumn(linkData.getToKeys()[i]);
           writer.println("       \"" + col.getColumnName() + " = ? \"+");
           if (i != linkData.getToKeys().length - 1) {
               writer.println(" \" AND \" + ");
           }
       }
       // The closing empty literal takes the trailing + left by the last key line and ends the
       // prepareStatement call.
       writer.print("      \"\");");
       writer.println();
       writer.println("    stmt.clearParameters();");
       // Parameter indices are 1-based and follow the to-key order, so they line up with the
       // placeholders written above; the column's SQL type code is passed as the setObject target
       // type.
       for (int i = 0;i < linkData.getToKeys().length;i++) {
           ColumnMetaData col = toTable.getColumn(linkData.getToKeys()[i]);
           writer.println("    stmt.setObject(" + (i + 1) + ", get" + col.getJavaMethodName() + "()," + col.getSqlType() + ");");
       }
       writer.println("    List returnList = new ArrayList();");
       writer.println("    " + toTable.getJavaClassName() + " obj = null;");
       writer.println("    ResultSet rs = stmt.executeQuery();");
       writer.println("    while (rs.next()) {");
       writer.println("      obj = new " + toTable.getJavaClassName() + "();");
       // Every target column is read by name, cast to the Java type SQLUtil maps for its SQL type,
       // and stored through the target's setter, which matches the field type ToJava writes for
       // that column.
       for (int i = 0;i < toTable.getColumns().size();i++) {
           ColumnMetaData col = (ColumnMetaData) toTable.getColumns().get(i);
           writer.println("      obj.set" + col.getJavaMethodName() + "(" + "(" +
                          SQLUtil.getJavaType(col.getSqlType()) + ") rs.getObject(\"" +
                          col.getColumnName() + "\"));");
       }
       writer.println("      returnList.add(obj);");
       writer.println("    }");
       writer.println("    rs.close();");
       writer.println("    stmt.close();");
       // The collected rows are copied into an array of the target class so the method can return
       // the target's array type.
       writer.println("    " + toTable.getJavaClassName() +"[] array = new " + toTable.getJavaClassName() +"[" + "returnList.size()];");
       writer.println("    for (int i = 0;i < array.length;i++) ");
       writer.println("      array[i] = (" + toTable.getJavaClassName() + ") returnList.get(i);");
       writer.println("    return array;");
       writer.println("  }");
       writer.println();
   }

   /**
    * Same generated shape and shared numbering through linkTables as buildTableLinkMethod; only
    * the source of the bound values differs.
    */
   private void buildTableLinkMethodUsingForeignKeys(TableMetaData toTable, LinkMetaData linkData) {
       linkTables.add(toTable.getJavaClassName());
       int count = Collections.frequency(linkTables, toTable.getJavaClassName());
       writer.println("  /**");
       writer.println("   * gets an of " + toTable.getJavaClassName()+ " objects based on");
       writer.println("   * primary and foreign key relationships.");
       writer.println("   * " + table.getTableName() + " -> "+ toTable.getTableName() + " link");
       writer.println("   * @param connection jdbc database connection object");
       writer.println("   * @return an array of " + toTable.getJavaClassName()+ " objects");
       writer.println("   */");
       writer.println("  public " + toTable.getJavaClassName() + "[] get" + toTable.getObjectJavaName() + "Refs" +
                      (count > 1 ? "" + count : "") + "(Connection connection) throws SQLException {");
       writer.println("    PreparedStatement stmt = connection.prepareStatement(");
       writer.println("      \"SELECT * FROM " + toTable.getTableName() + " WHERE \"+");
       for (int i = 0;i < linkData.getToKeys().length;i++) {
           ColumnMetaData col = toTable.getColumn(linkData.getToKeys()[i]);
           writer.println("       \"" + col.getColumnName() + " = ? \"+");
           if (i != linkData.getToKeys().length - 1) {
               writer.println(" \" AND \" + ");
           }
       }
       writer.print("      \"\");");
       writer.println();
       writer.println("    stmt.clearParameters();");
       // The i-th placeholder takes the value of this table's i-th from-key column, so from-keys
       // and to-keys are read with the same index; e.g. from-key DEPT_ID and to-key ID bind the
       // getter for DEPT_ID to ID = ?.
       for (int i = 0;i < linkData.getFromKeys().length;i++) {
           ColumnMetaData col = table.getColumn(linkData.getFromKeys()[i]);
           writer.println("    stmt.setObject(" + (i + 1) + ", get" + col.getJavaMethodName() + "(),"
                          + col.getSqlType() +");");
       }
       writer.println("    List returnList = new ArrayList();");
       writer.println("    " + toTable.getJavaClassName() + " obj = null;");
       writer.println("    ResultSet rs = stmt.executeQuery();");
       writer.println("    while (rs.next()) {");
       writer.println("      obj = new " + toTable.getJavaClassName()+ "();");
       for (int i = 0;i < toTable.getColumns().size();i++) {
           ColumnMetaData col = (ColumnMetaData) toTable.getColumns().get(i);
           writer.println("      obj.set" + col.getJavaMethodName() +"("+
                          "(" + SQLUtil.getJavaType(col.getSqlType()) + ") rs.getObject(\"" + col.getColumnName()+"\"));");
       }
       writer.println("      returnList.add(obj);");
       writer.println("    }");
       writer.println("    rs.close();");
       writer.println("    stmt.close();");
       writer.println("    " + toTable.getJavaClassName() +"[] array = new " + toTable.getJavaClassName() +
                      "[" + "returnList.size()];");
       writer.println("    for (int i = 0;i < array.length;i++) ");
       writer.println("      array[i] = (" + toTable.getJavaClassName()+ ") returnList.get(i);");
       writer.println("    return array;");
       writer.println("  }");
       writer.println();
   }

}
