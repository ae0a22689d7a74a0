/*
 * Writes Java source for a class that calls a database procedure. writeClass prints a header, then
 * the column, constructor and method sections inherited from ToJava, a PARAMS table with one row
 * per parameter, and a run method that hands PARAMS to SQLUtil.runProcedure. Output goes to the
 * PrintWriter given to the constructor.
 */
package com.uc4.extensibility.util.sql;

import com.uc4.be.util.DBG;

import java.io.PrintWriter;
import java.util.Date;

public final class ProcedureToJava extends ToJava
{
    /**
     * @param out
     * @param table
     * @param javaPackage
     */
    public ProcedureToJava(PrintWriter out, TableMetaData table,
            String javaPackage)
    {
        super(table, javaPackage);
        this.writer = out;
    }

    public void writeClass()
    {
        DBG.msg(this, "writeClass " + table.getTableName());
        String[] header =
        { "package " + javaPackage + ";", "", "import java.io.*;",
                "import java.sql.*;", "import java.util.*;", "",
                "import com.uc4.extensibility.util.sql.SQLUtil;", "", "/**",
                " * Class created for: " + table.getDatabaseVersion(),
                " * Time created:    : " + new Date(),
                " * Database procedure name: " + table.getTableName(),
                " */", "public class " + table.getJavaClassName()
                        + " implements Serializable",
                "{",
                "  static final long serialVersionUID = 1L;\n" };

        // Sections are written in this order with the closing brace last, which fixes the layout
        // of the generated class.
        write(header);
        writeColumns();
        writeInOutVariables();
        writeConstructor();
        writeColumnMethods();
        writeRun();

        writer.println("}");
    }

    private void writeInOutVariables()
    {
        // one row per parameter: column name, java name, in/out, sql type, type name
        writer.println("  private static final String [][] PARAMS =");
        writer.println("\t\t{");
        // Every column is cast to ParamMetaData, so the table must hold only parameter metadata;
        // e.g. a parameter P_ID with inOut 1 and SQL type 4 yields a row whose third and fourth
        // entries are the strings "1" and "4".
        int n = table.getColumns().size();
        for (int i = 0; i < n; i++)
        {
            ParamMetaData col = (ParamMetaData) table.getColumns().get(i);
            writer.println("\t\t{\"" + col.getColumnName() + "\", " + '"'
                    + col.getJavaVariableName() + "\", " + '"'
                    + String.valueOf(col.inOut) + "\", " + '"'
                    + String.valueOf(col.getSqlType()) + "\", " + '"'
                    + col.typeName + '"' + "}, ");
        }
        writer.println("\t\t};\n");
    }

    public void writeRun()
    {
        // The generated run passes the procedure name, PARAMS and the generated object itself to
        // SQLUtil.runProcedure.
        String[] code =
        { "  public void run (Connection conn) throws Exception",
                "  {",
                "    SQLUtil.runProcedure (conn, \"" + table.getTableName()
                        + "\", PARAMS, this);", "  } // run" };
        write(code);
    }

}
