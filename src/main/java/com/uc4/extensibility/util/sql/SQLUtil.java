/*
 * Reads JDBC metadata about tables, views, columns, keys and stored procedures, turns it into
 * metadata objects and generated Java source text, and runs stored procedures and functions whose
 * arguments come from public fields of a domain object. For table classes, createTableClass lists
 * the schema with getSchemaTableNames, fills a TableMetaData for each matching name through
 * getTableColumns and getPrimaryKey, and lets TableToJava write into one shared StringWriter.
 * Procedure classes go through getProcedureParams, parseResultSet and createProcedureClass
 * instead. The static sqlToJavaType and javaKeywordMap tables are filled once in the static
 * initializer and read by getJavaType and isJavaKeyword. runProcedure and runFunction take rows of
 * parameter name, field name, procedure column type and SQL type.
 */
package com.uc4.extensibility.util.sql;

import com.uc4.be.data.TableData;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLUtil {

    public static void main(String[] arg) throws Exception {
        // Loading the Derby network client driver class registers it with DriverManager before the
        // connection to the database named firstdb on a local server at port 1527 is opened.
        String driver = "org.apache.derby.jdbc.ClientDriver";
        Class.forName(driver);
        List list = new ArrayList();
        String protocol = "jdbc:derby://localhost:1527/";
        Connection conn = DriverManager.getConnection(protocol + "firstdb");
    }

    /**
     * The char ' ' joins product name and version with one space; createTableClass stores this
     * string as each table's database version.
     */
    public static String getDatabaseVersion(Connection conn) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        return meta.getDatabaseProductName() + ' ' + meta.getDatabaseProductVersion();
    }

    /**
     * Each row of params becomes a ParamMetaData through getTableColumns(TableData), and
     * ProcedureToJava writes the class into a StringWriter whose text is returned; the procedure
     * metadata carries no database version.
     */
    public static String createProcedureClass(String procName, TableData params,
            String javaPackage) throws Exception {
        StringWriter codeOut = new StringWriter();
        PrintWriter writer = new PrintWriter(codeOut);
        TableMetaData procMetaData = new TableMetaData(procName, null);
        procMetaData.setColumns(getTableColumns(params));
        ProcedureToJava toJava = new ProcedureToJava(writer, procMetaData, javaPackage);
        toJava.writeClass();
        writer.flush();
        return codeOut.toString();
    }

    /**
     * Tables and views are listed for the connection's own user name, while columns are read from
     * the userid schema. Every name that matches tableName ignoring case gets a class written into
     * the same writer, so several matches come back concatenated in list order.
     */
    public static String createTableClass(Connection con, String javaPackage,
            String tableName, String userid) throws Exception {
        DatabaseMetaData meta = con.getMetaData();
        TableToJava tableToJava;
        List tableToJavaList = new ArrayList();
        StringWriter codeOut = new StringWriter();
        PrintWriter writer = new PrintWriter(codeOut);
        List tables = getSchemaTableNames(meta, null);
        for (int i = 0; i < tables.size(); i++) {
            Object[] ar = (Object[]) tables.get(i);
            TableMetaData table = new TableMetaData((String) ar[0], getDatabaseVersion(con));
            // ar[1] is TRUE only when the type is TABLE, so a VIEW entry gets the view flag set.
            table.setView(!((Boolean) ar[1]).booleanValue());
            if (table.getTableName() != null
                    && table.getTableName().toLowerCase().equals(tableName.toLowerCase())) {
                // Columns must be loaded first, because getPrimaryKey finds key columns through
                // getColumn and needs that list.
                getTableColumns(userid, table, meta);
                getPrimaryKey(table, meta); // get all data about table from db
                tableToJava = new TableToJava(table, javaPackage, null, null);
                tableToJava.setWriter(writer);
                tableToJava.writeClass();
                tableToJavaList.add(tableToJava);
            }
        }

        // finish is handed the whole list, so it runs only after every matching class was written;
        // the closing brace for each class comes after finish's output.
        for (int i = 0; i < tableToJavaList.size(); i++) {
            TableToJava toJava = (TableToJava) tableToJavaList.get(i);
            toJava.finish(tableToJavaList);
            toJava.getWriter().println("}");
        }
        writer.flush();
        return codeOut.toString();
    }

    /**
     * Indexed by convertToPos of a java.sql.Types code; a slot that stays null marks a type
     * getJavaType rejects.
     */
    public static Class[] sqlToJavaType = new Class[5000];
    /**
     * Only the presence of a key is used, by isJavaKeyword; every value is an empty string.
     */
    public static Map javaKeywordMap = new HashMap<String, String[]>();

    static {
        // Negative codes such as BIT, BIGINT and the binary types are stored at 3000 plus the
        // code; any code not set here leaves its slot null.
        sqlToJavaType[convertToPos(Types.CHAR)] = String.class;
        sqlToJavaType[convertToPos(Types.VARCHAR)] = String.class;
        sqlToJavaType[convertToPos(Types.LONGVARCHAR)] = String.class;
        sqlToJavaType[convertToPos(Types.DECIMAL)] = BigDecimal.class;
        sqlToJavaType[convertToPos(Types.NUMERIC)] = BigDecimal.class;
        sqlToJavaType[convertToPos(Types.BIT)] = Boolean.class;
        sqlToJavaType[convertToPos(Types.INTEGER)] = Integer.class;
        sqlToJavaType[convertToPos(Types.BIGINT)] = Long.class;
        sqlToJavaType[convertToPos(Types.REAL)] = Float.class;
        sqlToJavaType[convertToPos(Types.DOUBLE)] = Double.class;
        sqlToJavaType[convertToPos(Types.BINARY)] = byte[].class;
        sqlToJavaType[convertToPos(Types.VARBINARY)] = byte[].class;
        sqlToJavaType[convertToPos(Types.LONGVARBINARY)] = byte[].class;
        sqlToJavaType[convertToPos(Types.DATE)] = java.sql.Date.class;
        sqlToJavaType[convertToPos(Types.TIME)] = java.sql.Time.class;
        sqlToJavaType[convertToPos(Types.TIMESTAMP)] = java.sql.Timestamp.class;
        sqlToJavaType[convertToPos(Types.CLOB)] = java.sql.Clob.class;
        sqlToJavaType[convertToPos(Types.BLOB)] = java.sql.Blob.class;
        sqlToJavaType[convertToPos(Types.ARRAY)] = java.sql.Array.class;
        sqlToJavaType[convertToPos(Types.STRUCT)] = java.sql.Struct.class;
        sqlToJavaType[convertToPos(Types.REF)] = java.sql.Ref.class;
        sqlToJavaType[convertToPos(Types.JAVA_OBJECT)] = Object.class;
        sqlToJavaType[convertToPos(Types.OTHER)] = Object.class;

        // java keywords
        javaKeywordMap.put("abstract", "");
        javaKeywordMap.put("continue", "");
        javaKeywordMap.put("for", "");
        javaKeywordMap.put("new", "");
        javaKeywordMap.put("switch", "");
        javaKeywordMap.put("assert", "");
        javaKeywordMap.put("default", "");
        javaKeywordMap.put("goto", "");
        javaKeywordMap.put("package", "");
        javaKeywordMap.put("synchronized", "");
        javaKeywordMap.put("boolean", "");
        javaKeywordMap.put("do", "");
        javaKeywordMap.put("if", "");
        javaKeywordMap.put("private", "");
        javaKeywordMap.put("this", "");
        javaKeywordMap.put("break", "");
        javaKeywordMap.put("double", "");
        javaKeywordMap.put("implements", "");
        javaKeywordMap.put("protected", "");
        javaKeywordMap.put("throw", "");
        javaKeywordMap.put("byte", "");
        javaKeywordMap.put("else", "");
        javaKeywordMap.put("import", "");
        javaKeywordMap.put("public", "");
        javaKeywordMap.put("throws", "");
        javaKeywordMap.put("case", "");
        javaKeywordMap.put("enum", "");
        javaKeywordMap.put("instanceof", "");
        javaKeywordMap.put("return", "");
        javaKeywordMap.put("transient", "");
        javaKeywordMap.put("catch", "");
        javaKeywordMap.put("extends", "");
        javaKeywordMap.put("int", "");
        javaKeywordMap.put("short", "");
        javaKeywordMap.put("try", "");
        javaKeywordMap.put("char", "");
        javaKeywordMap.put("final", "");
        javaKeywordMap.put("interface", "");
        javaKeywordMap.put("static", "");
        javaKeywordMap.put("void", "");
        javaKeywordMap.put("class", "");
        javaKeywordMap.put("finally", "");
        javaKeywordMap.put("long", "");
        javaKeywordMap.put("strictfp", "");
        javaKeywordMap.put("volatile", "");
        javaKeywordMap.put("const", "");
        javaKeywordMap.put("float", "");
        javaKeywordMap.put("native", "");
        javaKeywordMap.put("super", "");
        javaKeywordMap.put("while", "");

    }

    /**
     * JDBC type codes can be negative, so they are moved up to be array indexes: Types.BIGINT (-5)
     * becomes 2995, while Types.VARCHAR (12) stays 12. A code of 5000 or more would be past the
     * end of sqlToJavaType.
     */
    private static int convertToPos(int i) {
        if (i < 0) {
            return 3000 + i;
        }
        return i;
    }

    /**
     * With upperFirst true the first character is kept as given and the rest lowercased; with
     * false the whole string is lowercased.
     */
    public static String upperFirstLetter(String obj, boolean upperFirst) {
        if (upperFirst) {
            return upperFirstLetter(obj);
        }
        return obj.toLowerCase();
    }

    /**
     * The first character is left unchanged, not uppercased: "ORDERS" gives "Orders" but "orders"
     * stays "orders". An empty string throws StringIndexOutOfBoundsException.
     */
    public static String upperFirstLetter(String obj) {
        return obj.charAt(0) + obj.substring(1).toLowerCase();
    }

    /**
     * Class.toString yields "class java.lang.String", so the second space-separated part is the
     * qualified name; for byte[] it is "[B". Unmapped codes throw UnsupportedOperationException.
     */
    public static String getJavaType(int sqlType) {
        Class clz = sqlToJavaType[convertToPos(sqlType)];
        if (clz == null) {
            throw new UnsupportedOperationException("Type not supported java.sql.Types."
                    + sqlType);
        }
        return clz.toString().split(" ")[1];
    }

    public static boolean isJavaKeyword(String str) {
        return javaKeywordMap.containsKey(str);
    }

    /**
     * Names are returned as "catalog.name" when the catalog is non-null, which is the form
     * getProcedureParams splits again. At most two lookups run: if the first finds nothing, the
     * user name is retried with its case flipped by its first letter, so "scott" becomes "SCOTT"
     * and "Scott" becomes "scott".
     */
    public static List getProcedureNames(Connection conn, String user) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        List procedures = new ArrayList();
        for (int i = 0; i < 2; i++) {
            ResultSet rs = md.getProcedures(null, user, "%");
            int count = 0;
            while (rs.next()) {
                count++;
                String name = rs.getString("PROCEDURE_NAME");
                String cat = rs.getString("PROCEDURE_CAT");
                String schema = rs.getString("PROCEDURE_SCHEM");
                String s = null;
                if (cat == null) {
                    s = name;
                } else {
                    s = cat + '.' + name;
                }
                procedures.add(s);
            }
            rs.close();
            if (count != 0) {
                break;
            }
            // if 0 procedures is found try to convert userid
            user = Character.isUpperCase(user.charAt(0)) ? user.toLowerCase() : user.toUpperCase();
        }
        return procedures;
    }

    /**
     * Returns one Object[] per table or view: the name and Boolean.TRUE for a table or FALSE
     * otherwise. Exported keys are queried for every table even when xmlBf is null; only with a
     * buffer are the LINK elements kept.
     */
    public static List getSchemaTableNames(DatabaseMetaData data, StringBuffer xmlBf)
            throws SQLException {
        List tables = new ArrayList();
        ResultSet rs = data.getTables(null, data.getUserName(), "%", new String[]{"TABLE", "VIEW"});
        while (rs.next()) {
            tables.add(new Object[]{rs.getString("TABLE_NAME"),
                    rs.getString("TABLE_TYPE").equals(
                            "TABLE") ? Boolean.TRUE : Boolean.FALSE});
        }
        rs.close();

        for (int i = 0; i < tables.size(); i++) {
            Object[] ar = (Object[]) tables.get(i);
            String table = (String) ar[0];
            rs = data.getExportedKeys(null, "%", table);
            while (rs.next()) {
                String pkTableName = rs.getString("PKTABLE_NAME");
                String pkColumnName = rs.getString("PKCOLUMN_NAME");
                String fkTableName = rs.getString("FKTABLE_NAME");
                String fkColumnName = rs.getString("FKCOLUMN_NAME");
                // Each foreign key yields two LINK elements, one per direction: with EMP.DEPT_ID
                // referring to DEPT.ID, one goes from DEPT ID to EMP DEPT_ID and the next from EMP
                // DEPT_ID back to DEPT ID.
                String xml = "<LINK>" +
                        "  <FROM TABLE=\"" + pkTableName + "\" KEYS=\"" + pkColumnName +
                        "\"/>" +
                        "  <TO   TABLE=\"" + fkTableName + "\" KEYS=\"" + fkColumnName +
                        "\"/>" +
                        "</LINK>";
                if (xmlBf != null) {
                    xmlBf.append(xml);
                    xml = "<LINK>" +
                            "  <FROM TABLE=\"" + fkTableName + "\" KEYS=\"" +
                            fkColumnName + "\"/>" + "  <TO   TABLE=\"" + pkTableName +
                            "\" KEYS=\"" +
                            pkColumnName + "\"/>" + "</LINK>";
                    xmlBf.append(xml);
                }
            }
            rs.close();
        }
        return tables;
    }

    /**
     * Columns reported by getPrimaryKeys are flagged as keys. Only when there are none are the
     * columns of unique indexes used, and then every unique index column is flagged, so several
     * unique indexes all count. A key column missing from the loaded list makes getColumn return
     * null and setKey throw. An exception in the index fallback is caught, leaving the table
     * without a key.
     */
    public static void getPrimaryKey(TableMetaData table, DatabaseMetaData data)
            throws SQLException {
        ResultSet rs = data.getPrimaryKeys(null, "%", table.getTableName());
        boolean hasPrimaryKey = false;
        while (rs.next()) {
            String keyColumnName = rs.getString("COLUMN_NAME");
            table.getColumn(keyColumnName).setKey(true);
            table.setPrimaryKey(true);
            hasPrimaryKey = true;
        }
        rs.close();
        if (!hasPrimaryKey) {
            try { // try to get data about primary key from unique indexes
                rs = data
                        .getIndexInfo(null, null, table.getTableName(), true, false);
                while (rs.next()) {
                    String keyColumnName = rs.getString("COLUMN_NAME");
                    // Index statistic rows carry a null COLUMN_NAME and are skipped.
                    if (keyColumnName != null) {
                        table.getColumn(keyColumnName).setKey(true);
                        table.setPrimaryKey(true);
                    }
                }
                rs.close();
            } catch (Exception e) {
                rs.close();
            }
        }
    }

    /**
     * A row whose COLUMN_NAME is null gets its TYPE_NAME written into that cell, which changes the
     * TableData the caller passed in, before being wrapped as a ParamMetaData.
     */
    public static List getTableColumns(TableData columnData) {
        List columns = new ArrayList();
        int n = columnData.size();
        for (int i = 0; i < n; i++) {
            if (columnData.getValueAt(i, "COLUMN_NAME") == null) {
                columnData.setValueAt(columnData.getValueAt(i, "TYPE_NAME"), i,
                        "COLUMN_NAME");
            }
            columns.add(new ParamMetaData(columnData, i));
        }
        return columns;
    }

    public static void getTableColumns(String userid, TableMetaData table, DatabaseMetaData data)
            throws SQLException {
        // secondTime false allows one retry with the user name's case flipped.
        getTableColumns(userid, table, data, false);
    }

    /**
     * Each column row supplies name, DATA_TYPE and COLUMN_SIZE. If the schema yields no columns on
     * the first call, the user id is case flipped ("app" becomes "APP") and the method calls
     * itself once with secondTime true, which stops further recursion. An empty userid throws
     * StringIndexOutOfBoundsException there.
     */
    public static void getTableColumns(String userid, TableMetaData table, DatabaseMetaData data,
            boolean secondTime)
            throws SQLException {
        boolean haveColumns = false;
        ResultSet rs = data.getColumns(null, userid, table.getTableName(), "%");
        table.setColumns(new ArrayList()); // in case called twice
        while (rs.next()) {
            ColumnMetaData col = new ColumnMetaData();
            col.setColumnName(rs.getString("COLUMN_NAME"));
            col.setSqlType(rs.getInt("DATA_TYPE"));
            col.setLength(rs.getInt("COLUMN_SIZE"));
            table.addColumn(col);
            haveColumns = true;
        }
        rs.close();
        if (!haveColumns && !secondTime) {
            userid = Character.isUpperCase(userid.charAt(0)) ? userid.toLowerCase() : userid
                    .toUpperCase();
            getTableColumns(userid, table, data, true);
        }
    }

    /**
     * A name such as "PKG.PROC" is split at its first dot into catalog "PKG" and procedure "PROC";
     * dot > 0 leaves a name with a leading dot whole and the catalog null.
     */
    public static TableData getProcedureParams(Connection conn, String name, String user)
            throws SQLException {
        String pkg = null;
        int dot = name.indexOf('.');
        if (dot > 0) {
            pkg = name.substring(0, dot);
            name = name.substring(dot + 1);
        }
        DatabaseMetaData md = conn.getMetaData();
        ResultSet rs = md.getProcedureColumns(pkg, user, name, "%");
        TableData data = parseResultSet(rs);
        rs.close();
        return data;
    }

    /**
     * The result set is read to the end but not closed; getProcedureParams closes it. Rows keep
     * the raw getObject values, whatever class is recorded per column.
     */
    public static TableData parseResultSet(ResultSet rset) throws SQLException {
        ResultSetMetaData metaData = null;
        TableData tableData = null;
        List rows = new ArrayList();
        List row = null;
        Object data = null;
        int columnCount = 0;
        try {
            metaData = rset.getMetaData();
            columnCount = metaData.getColumnCount();
            String[] columnNames = new String[columnCount];
            Class[] columnClasses = new Class[columnCount];
            int types[] = new int[columnCount];
            for (int i = 0; i < columnCount; i++) {
                columnNames[i] = metaData.getColumnName(i + 1);
                types[i] = metaData.getColumnType(i + 1);
                // String is the default; a type name of NUMBER gives Number, and a DATE or
                // TIMESTAMP type code gives java.sql.Date, which wins because it is checked last.
                Class clazz = String.class;
                String colType = metaData.getColumnTypeName(i + 1);
                if (colType.equalsIgnoreCase("NUMBER")) {
                    clazz = Number.class;
                }
                if (types[i] == Types.TIMESTAMP || types[i] == Types.DATE) {
                    clazz = Date.class;
                }
                columnClasses[i] = clazz;
            }
            int r = 0;
            while (rset.next()) {
                row = new ArrayList(columnCount);
                for (int i = 1; i <= columnCount; i++) {
                    row.add(rset.getObject(i));
                }
                rows.add(row);
                r++;
            }
            tableData = new TableData(rows, columnNames, columnClasses);
            return tableData;
        } catch (SQLException e) {
            ErrorMsg.msg(Errno.SQL_EXCEPTION, e);
            throw e;
        } catch (Exception e) {
            ErrorMsg.msg(Errno.INTERNAL, e);
            throw new SQLException(e.toString());
        }
    }

    /**
     * Row 0 of params is the return value and fills the leading placeholder; the other rows are
     * split into inputs and outputs. After execution, only the first row of a ResultSet returned
     * in parameter 1 is copied back, with result column i written to the field named by the i-th
     * output row. Fields are found with getField, so they must be public.
     */
    public static void runFunction(Connection conn, String procName, String[][] params,
            Object domainObj) throws SQLException, NoSuchFieldException, IllegalAccessException {
        // params rows: parameter name, field name of domainObj, column type, SQL type
        //
        // column type (DatabaseMetaData.procedureColumn*):
        // unknown 0
        // in 1
        // inout 2
        // result 3
        // out 4
        // return 5
        List outParams = new ArrayList();
        List inParams = new ArrayList();
        int n = params.length;
        // Starts at 1 because row 0 is the return value, which is not an argument placeholder.
        for (int i = 1; i < n; i++) {
            int inOut = Integer.parseInt(params[i][2]);
            int sqlType = Integer.parseInt(params[i][3]);
            // INOUT rows are bound as inputs only. OUT rows of type Types.OTHER are left out, so
            // they take up no result column position.
            if (inOut == DatabaseMetaData.procedureColumnIn || inOut == DatabaseMetaData.procedureColumnInOut) {
                inParams.add(params[i]);
            } else if (inOut == DatabaseMetaData.procedureColumnOut && sqlType != Types.OTHER) {
                outParams.add(params[i]);
            }
        }
        // Three input rows give "{? = call NAME (?, ?, ?) }"; with none the parentheses are
        // omitted.
        StringBuffer sql = new StringBuffer("{? = call ");
        sql.append(procName);
        if (inParams.size() > 0) {
            sql.append(" (?");
            for (int i = 1; i < inParams.size(); i++) {
                sql.append(", ?");
            }
            sql.append(")");
        }
        sql.append(" }");
        DBG.msg(SQLUtil.class, "runFunction " + sql);
        CallableStatement cs = conn.prepareCall(sql.toString());
        ResultSet rs = null;
        try {
            // pn starts at 1 so the first input goes to position 2, right after the return value.
            int pn = 1;
            int n1 = params.length;
            for (int i = 0; i < n1; i++) {
                String paramName = params[i][0];
                String fieldName = params[i][1];
                Object value = null;
                int inOut = Integer.parseInt(params[i][2]);
                int sqlType = Integer.parseInt(params[i][3]);
                try {
                    if (i == 0) {
                        cs.registerOutParameter(1, -10); // Oracle cursor type
                    } else {
                        // Rows that are neither IN nor INOUT are skipped before pn grows, so input
                        // positions stay contiguous and match the placeholders built above.
                        if (inOut != DatabaseMetaData.procedureColumnIn && inOut != DatabaseMetaData.procedureColumnInOut) {
                            continue;
                        }
                        pn++;
                        value = domainObj.getClass().getField(fieldName).get(domainObj);
                        if (value == null) {
                            cs.setNull(pn, sqlType);
                        } else {
                            cs.setObject(pn, value);
                        }
                    }
                    DBG.msg("\t" + procName + ' ' + pn + ' ' + paramName + ' ' + value);
                } catch (Exception e) {
                    ErrorMsg.msg(Errno.SQL_EXCEPTION, e);
                }
            }
            cs.execute();
            Object obj = cs.getObject(1);
            ResultSetMetaData rsmd;
            String[] param;
            int rows = 0;
            // Fields are set only when the return value is a ResultSet, and then from its first
            // row alone.
            if (obj instanceof ResultSet) {
                rs = (ResultSet) obj;
                rsmd = rs.getMetaData();
                if (rs.next()) {
                    rows++;
                    int n2 = rsmd.getColumnCount();
                    for (int i = 0; i < n2; i++) {
                        // Result columns are matched to output rows by position, not by name; a
                        // result with more columns than output rows throws
                        // IndexOutOfBoundsException.
                        param = (String[]) outParams.get(i);
                        String fieldName = param[1];
                        String columnName = rsmd.getColumnName(i + 1);
                        Object value = rs.getObject(i + 1);
                        domainObj.getClass().getField(fieldName).set(domainObj, value);
                    }
                }
                DBG.msg(SQLUtil.class, "runFunction returns " + procName + ' ' + rows +
                        " rows");
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            cs.close();
        }
    }

    /**
     * params must have at least one row, since row 0 is read before anything else; a return row
     * there hands the whole call to runFunction. Otherwise every row gets a placeholder at
     * position i + 1 whatever its direction, so rows of type unknown or result get a placeholder
     * with nothing bound.
     */
    public static void runProcedure(Connection conn, String procName, String[][] params,
            Object domainObj) throws SQLException, NoSuchFieldException, IllegalAccessException {
        // column type 5 (return value) is run as a function
        int inOut = Integer.parseInt(params[0][2]);
        if (inOut == DatabaseMetaData.procedureColumnReturn) {
            runFunction(conn, procName, params, domainObj);
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("{call ");
        sb.append(procName);
        int n = params.length;
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                sb.append(" (?");
            } else {
                sb.append(", ?");
            }
        }
        // With no rows the call text is "{call NAME}" with no parentheses.
        if (params.length > 0) {
            sb.append(")");
        }
        sb.append("}");
        DBG.msg(SQLUtil.class, "runProcedure " + sb);
        CallableStatement cs = conn.prepareCall(sb.toString());
        try {
            int n1 = params.length;
            for (int i = 0; i < n1; i++) {
                String paramName = params[i][0];
                String fieldName = params[i][1];
                Object value = null;
                inOut = Integer.parseInt(params[i][2]);
                int sqlType = Integer.parseInt(params[i][3]);
                // INOUT rows pass both checks: registered as output and also bound from the
                // field's value, with setNull typed by the row's SQL type when the field is null.
                if (inOut == DatabaseMetaData.procedureColumnOut || inOut == DatabaseMetaData.procedureColumnInOut) {
                    cs.registerOutParameter(i + 1, sqlType);
                }
                if (inOut == DatabaseMetaData.procedureColumnIn || inOut == DatabaseMetaData.procedureColumnInOut) {
                    value = domainObj.getClass().getField(fieldName).get(domainObj);
                    if (value == null) {
                        cs.setNull(i + 1, sqlType);
                    } else {
                        cs.setObject(i + 1, value);
                    }
                }
                DBG.msg("\t" + procName + ' ' + i + ' ' + paramName + ' ' + value);
            }
            cs.execute();
            DBG.msg(SQLUtil.class, "runProcedure returns " + procName);
            int n2 = params.length;
            // After execution only OUT and INOUT positions are read back into their fields; other
            // rows are logged with a null value.
            for (int i = 0; i < n2; i++) {
                String paramName = params[i][0];
                String fieldName = params[i][1];
                Object value = null;
                inOut = Integer.parseInt(params[i][2]);
                if (inOut == DatabaseMetaData.procedureColumnOut || inOut == DatabaseMetaData.procedureColumnInOut) { // OUT or INOUT
                    value = cs.getObject(i + 1);
                    domainObj.getClass().getField(fieldName).set(domainObj, value);
                }
                DBG.msg("\t" + procName + ' ' + i + ' ' + paramName + ' ' + value);
            }
        } finally {
            cs.close();
        }
    }

    /**
     * Each character other than a letter, digit, '$' or '_' becomes "$", its decimal code and "$":
     * "A-B" turns into "A$045$B" because '-' is 45. Both branches do the same, whether or not the
     * character is first.
     */
    public static String makeValidJavaVariableName(String varName) {
        int sz = varName.length();
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < sz; i++) {
            char c = varName.charAt(i);
            if (i == 0 && !Character.isLetterOrDigit(c) && (c != '$') && c != '_') {
                bf.append("$" + makeIntValue(c) + "$");
            } else if (i != 0 && !Character.isLetterOrDigit(c) && (c != '$') && c != '_') {
                bf.append("$" + makeIntValue(c) + "$");
            } else {
                bf.append(c);
            }
        }
        return bf.toString();
    }

    /**
     * Codes below 100 get one leading zero so most codes read as three digits ('-' 45 gives "045",
     * '~' 126 gives "126"); a code below 10 gives only two digits and one of 1000 or more gives
     * four.
     */
    private static String makeIntValue(char c) {
        if (c < 100) {
            return "0" + (int) c;
        }
        return "" + (int) c;
    }

    /**
     * Reverses makeValidJavaVariableName for three-digit codes: in "A$045$B" the '$' at 1 has
     * another '$' at 5, so "045" becomes '-' and i jumps to the closing '$', giving "A-B". A name
     * whose own '$' signs sit four apart with non-digits between throws NumberFormatException.
     */
    public static String convertJavaVariableName(String varName) {
        int sz = varName.length();
        StringBuffer bf = new StringBuffer();
        for (int i = 0; i < sz; i++) {
            char c = varName.charAt(i);
            if (c == '$' && i + 4 < sz && varName.charAt(i + 4) == '$') {
                String repl = varName.substring(i + 1, i + 4);
                bf.append((char) Integer.parseInt(repl));
                i += 4;
            } else {
                bf.append(c);
            }
        }
        return bf.toString();
    }

}
