/*
 * Builds and runs select, insert, update and delete statements for a DatabaseObjectIF by
 * reflection. Each method reads the public fields TABLE_NAME and, as needed, COLUMNS and
 * TABLE_KEYS (String[][] with the column name at index 0), matches each listed name to a public
 * field through findField, and binds non-null field values as PreparedStatement parameters in
 * placeholder order. Statements and result sets are closed in finally; SQLException passes through
 * unchanged and every other failure is wrapped by createRuntimeException.
 */
package com.uc4.extensibility.util.sql;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/******************************************************************************************************************
 * Builds and runs SQL statements for database objects using reflection on their public fields.
 */
public class SQLStatementBuilder
{
    /**
     * Returns one new instance per row of SELECT * on TABLE_NAME, filtered by whereClause appended
     * as given; the array's runtime type is the domain object's class.
     */
    public static Object[] queryFor(Connection connection,
            DatabaseObjectIF domainObj, String whereClause) throws SQLException
    {
        PreparedStatement prep = null;
        ResultSet rs = null;
        try
        {
            String columns[][] = (String[][]) domainObj.getClass().getField(
                    "COLUMNS").get(domainObj);
            String tableName = (String) domainObj.getClass().getField(
                    "TABLE_NAME").get(domainObj);
            // A where clause that is null, empty or only space characters adds no WHERE, so "   "
            // gives plain SELECT * FROM T; a tab is not counted as a space by isAllSpaces.
            StringBuffer sql = new StringBuffer("SELECT * FROM "
                    + tableName
                    + ((whereClause != null && whereClause.length() != 0 && isAllSpaces(whereClause) == false) ? (" WHERE " + whereClause)
                            : ""));
            prep = connection.prepareStatement(sql.toString());
            List rowsList = new ArrayList();

            rs = prep.executeQuery();
            ResultSetMetaData rsdm = rs.getMetaData();
            while (rs.next())
            {
                // Each row needs a fresh object, so the class must have an accessible no-argument
                // constructor; a failure here lands in the generic catch.
                Object row = domainObj.getClass().newInstance();

                // Reads columns 1..columns.length by position, so the result set must have at
                // least that many columns; the target field is chosen by the result's own column
                // name upper-cased, not by the order of COLUMNS.
                for (int i = 0; i < columns.length; ++i)
                {
                    String columnName = rsdm.getColumnName(i + 1);
                    Object val = rs.getObject(i + 1);
                    // Null values are skipped, leaving the new object's field at its default.
                    if (val != null)
                    {
                        Field field = null;
                        try
                        {
                            field = findField(row.getClass(), columnName
                                    .toUpperCase());
                            field.set(row, val);
                        }
                        catch (Exception e)
                        {
                            // Fallback when the direct set fails: a Timestamp becomes a
                            // java.sql.Date with the same milliseconds and is set again, while any
                            // other value is retried as it is.
                            if (val instanceof Timestamp)
                                val = new java.sql.Date(
                                        ((java.sql.Timestamp) val).getTime());
                            field.set(row, val);
                        }
                    }
                }
                rowsList.add(row);
            }
            // Array.newInstance types the array as the domain class, so a caller can cast it to
            // that class's array type; e.g. two rows of Foo give a Foo[] of length 2.
            Object[] ar = (Object[]) Array.newInstance(
                    domainObj.getClass(), rowsList.size());
            for (int i = 0; i < ar.length; ++i)
            {
                ar[i] = rowsList.get(i);
            }
            return ar;
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw createRuntimeException(domainObj, e);
        }
        finally
        {
            // The result set is closed before its statement, and close failures are swallowed so
            // they never replace the returned value or an exception already in flight.
            if (rs != null)
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            if (prep != null)
                try
                {
                    prep.close();
                }
                catch (Exception e)
                {
                }
        }
    }

    /**
     * Description: Looks up the public field for a column, first by the column name,
     * then by its valid java variable name
     * 
     * @param columnName
     * @return
     * @throws NoSuchFieldException
     */
    public static Field findField(Class clz, String columnName)
            throws NoSuchFieldException
    {
        // getField sees only public fields, inherited ones included; when the exact name misses,
        // the name from SQLUtil.makeValidJavaVariableName is tried and its NoSuchFieldException,
        // if any, reaches the caller.
        try
        {
            return clz.getField(columnName);
        }
        catch (NoSuchFieldException e)
        {
            return clz.getField(SQLUtil.makeValidJavaVariableName(columnName));
        }
    }

    /**
     * Only the space character counts; null also counts as all spaces, and an empty string returns
     * true because the loop never runs.
     */
    private static boolean isAllSpaces(String clause)
    {
        if (clause == null)
            return true;
        for (int i = 0; i < clause.length(); ++i)
            if (clause.charAt(i) != ' ')
                return false;
        return true;
    }

    /**
     * Fills domainObj in place from the row matched by its TABLE_KEYS field values, so the key
     * fields must be set before the call.
     */
    public static void query(Connection connection, DatabaseObjectIF domainObj)
            throws SQLException
    {
        PreparedStatement prep = null;
        ResultSet rs = null;
        try
        {
            String tableKeys[][] = (String[][]) domainObj.getClass().getField(
                    "TABLE_KEYS").get(domainObj);
            String columns[][] = (String[][]) domainObj.getClass().getField(
                    "COLUMNS").get(domainObj);
            String tableName = (String) domainObj.getClass().getField(
                    "TABLE_NAME").get(domainObj);
            StringBuffer sql = new StringBuffer("SELECT * FROM " + tableName
                    + " WHERE ");

            // Each key becomes "K = ?" when its field is non-null and "K is null" otherwise,
            // joined by AND; e.g. keys A=5 and B=null give "WHERE A = ?  AND B is null " with one
            // parameter.
            for (int i = 0; i < tableKeys.length; ++i)
            {
                Field f = findField(domainObj.getClass(), tableKeys[i][0]);
                if (f.get(domainObj) != null)
                {
                    sql.append(tableKeys[i][0] + " = ? ");
                }
                else
                {
                    sql.append(tableKeys[i][0] + " is null ");
                }
                if (i != tableKeys.length - 1)
                    sql.append(" AND ");
            }
            prep = connection.prepareStatement(sql.toString());
            // only non-null keys have a placeholder
            int paramIndex = 1;
            // Re-reads the key fields in the same order as the SQL loop, so parameter indexes line
            // up with the placeholders as long as no field changes between the two loops.
            for (int i = 0; i < tableKeys.length; ++i)
            {
                Field f = findField(domainObj.getClass(), tableKeys[i][0]);
                Object obj = f.get(domainObj);
                if (obj != null)
                    prep.setObject(paramIndex++, obj);
            }
            rs = prep.executeQuery();
            // The RuntimeException thrown here is caught by the generic catch below and wrapped
            // again by createRuntimeException, so callers see this text inside that message; rows
            // after the first are ignored.
            if (rs.next() == false)
            {
                throw new RuntimeException("Row does not exist for table object " + domainObj.getClass().getName());
            }
            ResultSetMetaData rsdm = rs.getMetaData();
            // Same column mapping and Timestamp fallback as queryFor, applied to domainObj itself.
            for (int i = 0; i < columns.length; ++i)
            {
                String columnName = rsdm.getColumnName(i + 1);
                Object val = rs.getObject(i + 1);
                if (val != null)
                {
                    Field f = null;
                    try
                    {
                        f = findField(domainObj.getClass(), columnName
                                .toUpperCase());
                        f.set(domainObj, val);
                    }
                    catch (Exception e)
                    {
                        if (val instanceof Timestamp)
                            val = new java.sql.Date(
                                    ((java.sql.Timestamp) val).getTime());
                        f.set(domainObj, val);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw createRuntimeException(domainObj, e);
        }
        finally
        {
            if (rs != null)
                try
                {
                    rs.close();
                }
                catch (Exception e)
                {
                }
            if (prep != null)
                try
                {
                    prep.close();
                }
                catch (Exception e)
                {
                }
        }
    }

    /**
     * Inserts only columns whose fields are non-null, in COLUMNS order; e.g. A=1, B=null, C="x"
     * gives "INSERT INTO T (A,C)  VALUES(?,?)" bound with 1 and "x". Returns the executeUpdate
     * count.
     */
    public static int insert(Connection connection, DatabaseObjectIF domainObj)
            throws SQLException
    {
        PreparedStatement prep = null;
        try
        {
            String columns[][] = (String[][]) domainObj.getClass().getField(
                    "COLUMNS").get(domainObj);
            String tableName = (String) domainObj.getClass().getField(
                    "TABLE_NAME").get(domainObj);
            StringBuffer sql = new StringBuffer("INSERT INTO " + tableName
                    + " (");
            StringBuffer valuesBuf = new StringBuffer(" VALUES(");
            // hasColumn puts a comma before every column after the first, in both the column list
            // and the VALUES list.
            boolean hasColumn = false;
            List valuesList = new ArrayList();
            for (int i = 0; i < columns.length; ++i)
            {
                String columnName[] = columns[i];
                Field f = findField(domainObj.getClass(), columnName[0]);
                Object val = f.get(domainObj);
                if (val != null)
                {
                    valuesList.add(val);
                    if (hasColumn)
                    {
                        sql.append(",");
                        valuesBuf.append(",");
                    }
                    sql.append(columns[i][0]);
                    valuesBuf.append("?");
                    hasColumn = true;
                }
            }
            sql.append(") ");
            valuesBuf.append(")");
            sql.append(valuesBuf.toString());
            prep = connection.prepareStatement(sql.toString());
            int sz = valuesList.size();
            for (int i = 0; i < sz; ++i)
            {
                prep.setObject(i + 1, valuesList.get(i));
            }
            return prep.executeUpdate();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw createRuntimeException(domainObj, e);
        }
        finally
        {
            if (prep != null)
                try
                {
                    prep.close();
                }
                catch (Exception e)
                {
                }
        }
    }

    /**
     * SET lists only non-null fields, so a null field leaves that column unchanged; with
     * whereClause null the row is matched by TABLE_KEYS, otherwise whereClause is appended as
     * given and binds no parameters.
     */
    public static int update(Connection connection, DatabaseObjectIF domainObj,
            String whereClause) throws SQLException
    {
        PreparedStatement prep = null;
        try
        {
            String tableKeys[][] = (String[][]) domainObj.getClass().getField(
                    "TABLE_KEYS").get(domainObj);
            String columns[][] = (String[][]) domainObj.getClass().getField(
                    "COLUMNS").get(domainObj);
            String tableName = (String) domainObj.getClass().getField(
                    "TABLE_NAME").get(domainObj);
            StringBuffer sql = new StringBuffer("UPDATE " + tableName + " SET ");
            List valuesList = new ArrayList();
            boolean hasColumn = false;
            for (int i = 0; i < columns.length; ++i)
            {
                Field f = findField(domainObj.getClass(), columns[i][0]);
                Object val = f.get(domainObj);
                if (val != null)
                {
                    // valuesList takes the SET values first and key values after, the same order
                    // as the placeholders in the text.
                    valuesList.add(val);
                    if (hasColumn)
                    {
                        sql.append(", ");
                    }
                    sql.append(columns[i][0] + " = ? ");
                    hasColumn = true;
                }
            }
            sql.append(" WHERE ");
            if (whereClause == null)
            {
                // hasColumn is reset so the first key condition has no leading AND; a null key
                // also sets it, so keys A=null, B=2 give "A is null  AND B = ? " with one key
                // parameter.
                hasColumn = false;
                for (int i = 0; i < tableKeys.length; ++i)
                {
                    Field f = findField(domainObj.getClass(), tableKeys[i][0]);
                    Object obj = f.get(domainObj);
                    if (obj != null)
                    {
                        if (hasColumn)
                        {
                            sql.append(" AND ");
                        }
                        valuesList.add(obj);
                        sql.append(tableKeys[i][0] + " = ? ");
                        hasColumn = true;
                    }
                    else
                    {
                        sql.append((hasColumn ? " AND " : "") + tableKeys[i][0] + " is null ");
                        hasColumn = true;
                    }
                }
            }
            else
            {
                sql.append(whereClause);
            }

            prep = connection.prepareStatement(sql.toString());
            int sz = valuesList.size();
            for (int i = 0; i < sz; ++i)
            {
                prep.setObject(i + 1, valuesList.get(i));
            }
            return prep.executeUpdate();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw createRuntimeException(domainObj, e);
        }
        finally
        {
            if (prep != null)
                try
                {
                    prep.close();
                }
                catch (Exception e)
                {
                }

        }
    }

    /**
     * Deletes rows matched either by TABLE_KEYS, built the same way as in update, or by the given
     * whereClause appended with no parameters; COLUMNS is never read here.
     */
    public static int delete(Connection connection, DatabaseObjectIF domainObj,
            String whereClause) throws SQLException
    {
        PreparedStatement prep = null;
        try
        {
            String tableKeys[][] = (String[][]) domainObj.getClass().getField(
                    "TABLE_KEYS").get(domainObj);
            String tableName = (String) domainObj.getClass().getField(
                    "TABLE_NAME").get(domainObj);
            StringBuffer sql = new StringBuffer("DELETE FROM " + tableName
                    + " WHERE ");
            boolean hasColumn = false;
            List valuesList = new ArrayList();
            if (whereClause == null)
            {
                for (int i = 0; i < tableKeys.length; ++i)
                {
                    Field f = findField(domainObj.getClass(), tableKeys[i][0]);
                    Object val = f.get(domainObj);
                    if (val != null)
                    {
                        valuesList.add(val);
                        if (hasColumn)
                        {
                            sql.append(" AND ");
                        }
                        sql.append(tableKeys[i][0] + " = ? ");
                        hasColumn = true;
                    }
                    else
                    {
                        sql.append((hasColumn ? " AND " : "") + tableKeys[i][0] + " is null ");
                        hasColumn = true;
                    }
                }
            }
            else
            {
                sql.append(whereClause);
            }
            prep = connection.prepareStatement(sql.toString());
            int sz = valuesList.size();
            for (int i = 0; i < sz; ++i)
            {
                prep.setObject(i + 1, valuesList.get(i));
            }
            return prep.executeUpdate();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw createRuntimeException(domainObj, e);
        }
        finally
        {
            if (prep != null)
                try
                {
                    prep.close();
                }
                catch (Exception e)
                {
                }
        }
    }

    /**
     * Prints the stack trace, then reads TABLE_NAME for the message; if that read fails the name
     * shows as null. Only the cause's message is kept, not the cause itself.
     */
    private static RuntimeException createRuntimeException(DatabaseObjectIF obj,
            Exception e)
    {
        String tableName = null;
        try
        {
            e.printStackTrace();
            tableName = (String) obj.getClass().getField("TABLE_NAME").get(obj);
        }
        catch (Exception e1)
        {
        }
        return new RuntimeException(
                "Java table object is probably out of date from the table definition,\n delete the java object "
                        + tableName + " and re-create it.\nException: "
                        + e.getMessage());
    }
}
