/*
 * Runs SQLUtil's code generators against a live database. connect() rebuilds a fixed schema of
 * tables, a view, a function and a procedure before any test runs, and close() ends the shared
 * static connection. Each test generates Java source for one object, compiles it with the system
 * compiler into package gen, and drives the loaded class by reflection through DatabaseObjectIF.
 * Statement closing is checked through a proxy connection that records each CallableStatement it
 * hands out.
 */
package com.uc4.extensibility.util.sql;

import static org.junit.Assert.*;

import com.uc4.be.data.TableData;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.tools.ToolProvider;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs J9 and J10 against a live MariaDB. The JDBC URL, user and password come from the system
 * properties sql.test.url, sql.test.user, sql.test.password or the environment variables
 * SQL_TEST_URL, SQL_TEST_USER, SQL_TEST_PASSWORD (.ci/run sets up the database).
 */
public class SQLUtilTest {
    /**
     * Shared by every test. It stays null when connect fails, which is why close checks it.
     */
    static Connection con;
    /**
     * The database user passed to each SQLUtil call that reads metadata.
     */
    static String user;

    static String setting(String prop, String env, String dflt) {
        // The system property wins, then the environment variable. getProperty returns the env
        // value as its default, and that value may be null.
        String v = System.getProperty(prop, System.getenv(env));
        // Both were unset, so the built-in default is used.
        return v != null ? v : dflt;
    }

    @BeforeClass
    public static void connect() throws Exception {
        user = setting("sql.test.user", "SQL_TEST_USER", "uc4test");
        try {
            con = DriverManager.getConnection(setting("sql.test.url", "SQL_TEST_URL",
                    "jdbc:mariadb://localhost:3306/uc4test?nullDatabaseMeansCurrent=true"), user,
                    setting("sql.test.password", "SQL_TEST_PASSWORD", "uc4test"));
        } catch (SQLException e) {
            // On CI a missing database fails the run instead of skipping it.
            if (System.getenv("CI") != null) throw e;
            // Outside CI the assumption failure skips every test in the class rather than failing
            // it.
            Assume.assumeNoException("no test database (see README)", e);
        }
        // Drops first so each run starts from the same schema. t_parts has a nullable B inside its
        // unique key (A, B) for the null-key test, T_NOTES has no key at all, and V_ORDERS is a
        // view.
        exec("DROP VIEW IF EXISTS V_ORDERS", "DROP TABLE IF EXISTS T_ORDERS, T_NOTES, t_parts",
                "DROP PROCEDURE IF EXISTS ADD_UP", "DROP FUNCTION IF EXISTS TWICE",
                "CREATE FUNCTION TWICE(P INT) RETURNS INT RETURN P * 2",
                "CREATE TABLE T_ORDERS (ID INT PRIMARY KEY, NAME VARCHAR(40), AMOUNT DECIMAL(10,2))",
                "CREATE TABLE T_NOTES (NOTE VARCHAR(80))",
                "CREATE TABLE t_parts (A INT NOT NULL, B INT, NAME VARCHAR(9), UNIQUE KEY (A, B))",
                "CREATE VIEW V_ORDERS AS SELECT ID, NAME FROM T_ORDERS",
                "CREATE PROCEDURE ADD_UP(IN P_A INT, OUT P_SUM INT, INOUT P_C INT) "
                        + "BEGIN SET P_SUM = P_A + P_C; SET P_C = P_C * 2; END");
    }

    @AfterClass
    public static void close() throws Exception {
        if (con != null) con.close();
    }

    /**
     * Runs the statements in order on one Statement, which is closed afterwards.
     */
    static void exec(String... sql) throws SQLException {
        try (Statement st = con.createStatement()) {
            for (String s : sql) st.execute(s);
        }
    }

    /**
     * Gives the first column of the first row, or null when the query returns no rows.
     */
    static Object one(String sql) throws SQLException {
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** Compiles generated source with the build's classpath and loads the class. */
    static Class<?> compile(String src, String dbName) throws Exception {
        // The file name must match the public class name, so it comes from the same
        // getJavaClassName the generator uses. The gen folder matches the gen package.
        String name = TableMetaData.getJavaClassName(dbName);
        Path dir = Files.createTempDirectory("gen");
        Path file = Files.createDirectories(dir.resolve("gen")).resolve(name + ".java");
        Files.writeString(file, src);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Prefers Surefire's test classpath so the compiler sees the project's interfaces, falling
        // back to java.class.path.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        int rc = ToolProvider.getSystemJavaCompiler().run(null, err, err, "-Xlint:none", "-cp", cp,
                "-d", dir.toString(), file.toString());
        // On failure the message shows the compiler output followed by the source.
        assertEquals(err + src, 0, rc);
        // The parent is this test's loader, so the generated class implements the same
        // DatabaseObjectIF and PrimaryKeyIF types the test casts to.
        return new URLClassLoader(new URL[]{dir.toUri().toURL()}, SQLUtilTest.class.getClassLoader())
                .loadClass("gen." + name);
    }

    static Class<?> tableClass(String table) throws Exception {
        return compile(SQLUtil.createTableClass(con, "gen", table, user), table);
    }

    @Test
    public void tableClassCompilesWithColumnsAndKeys() throws Exception {
        // The table name is given in lower case; the generated TABLE_NAME uses the case the
        // database reports.
        String src = SQLUtil.createTableClass(con, "gen", "t_orders", user);
        assertTrue(src, src.contains("TABLE_NAME = \"T_ORDERS\""));
        // ID is the only key column, so TABLE_KEYS has a single row.
        assertTrue(src, src.contains("TABLE_KEYS = {\n    {\"ID\",\"ID\"},\n  };"));
        Class<?> c = compile(src, "T_ORDERS");
        assertEquals(Integer.class, c.getField("ID").getType());
        assertEquals(String.class, c.getField("NAME").getType());
        assertEquals(BigDecimal.class, c.getField("AMOUNT").getType());
        // COLUMNS has one row for each of ID, NAME and AMOUNT.
        assertEquals(3, ((String[][]) c.getField("COLUMNS").get(null)).length);
        // The table has a primary key, so the class implements PrimaryKeyIF.
        assertTrue(PrimaryKeyIF.class.isAssignableFrom(c));
    }

    @Test
    public void generatedClassWritesAndReadsRows() throws Exception {
        Class<?> c = tableClass("T_ORDERS");
        DatabaseObjectIF row = (DatabaseObjectIF) c.getDeclaredConstructor().newInstance();
        c.getField("ID").set(row, 1);
        c.getField("NAME").set(row, "apple");
        c.getField("AMOUNT").set(row, new BigDecimal("2.50"));
        // insert returns the number of rows written.
        assertEquals(1, row.insert(con));

        // This fresh object has only its key set; query fills the other fields from the row with
        // ID 1.
        DatabaseObjectIF byKey = (DatabaseObjectIF) c.getDeclaredConstructor().newInstance();
        c.getField("ID").set(byKey, 1);
        byKey.query(con);
        assertEquals("apple", c.getField("NAME").get(byKey));
        // BigDecimal.equals also compares scale, so DECIMAL(10,2) must come back as 2.50, not 2.5.
        assertEquals(new BigDecimal("2.50"), c.getField("AMOUNT").get(byKey));
        // Two instances with the same field values compare equal.
        assertEquals(row, byKey);

        // The generated finder takes a SQL condition and returns one instance per matching row.
        Object[] found = (Object[]) c.getMethod("queryForT_orders", Connection.class, String.class)
                .invoke(row, con, "NAME = 'apple'");
        assertEquals(1, found.length);
        assertEquals(1, c.getField("ID").get(found[0]));

        c.getField("NAME").set(row, "pear");
        // update locates the row by its key, so exactly one row changes.
        assertEquals(1, row.update(con, null));
        assertEquals("pear", one("SELECT NAME FROM T_ORDERS WHERE ID = 1"));
        assertEquals(1, row.delete(con, null));
        // This driver returns COUNT(*) as a Long. T_ORDERS is left empty.
        assertEquals(0L, one("SELECT COUNT(*) FROM T_ORDERS"));
    }

    @Test
    public void updateAndDeleteMatchNullKeyParts() throws Exception {
        // Both rows share A = 1, and one of them has a NULL B; the unique key allows this.
        exec("INSERT INTO t_parts VALUES (1, NULL, 'x'), (1, 2, 'y')");
        Class<?> c = tableClass("t_parts");
        DatabaseObjectIF row = (DatabaseObjectIF) c.getDeclaredConstructor().newInstance();
        c.getField("A").set(row, 1);
        c.getField("NAME").set(row, "z");
        // With B left null, exactly one row changes. The generated WHERE must therefore match null
        // key parts with IS NULL: "B = NULL" would match no row, and ignoring B would match both
        // rows.
        assertEquals(1, row.update(con, null));
        assertEquals(1, row.delete(con, null));
        // Only (1, 2, 'y') is left after the delete.
        assertEquals("y", one("SELECT NAME FROM t_parts"));
    }

    @Test
    public void linkMethodsToOneTargetCompile() throws Exception {
        // Metadata is built by hand instead of through createTableClass so that link lists can be
        // supplied.
        TableMetaData t = new TableMetaData("t_parts", "");
        // Fills in the columns, then the primary key, from JDBC metadata.
        SQLUtil.getTableColumns(user, t, con.getMetaData());
        SQLUtil.getPrimaryKey(t, con.getMetaData());
        // A link from t_parts to itself on (A, B), passed as both link lists.
        LinkMetaData link = new LinkMetaData();
        link.setFromTable("t_parts");
        link.setToTable("t_parts");
        link.setFromKeys(new String[]{"A", "B"});
        link.setToKeys(new String[]{"A", "B"});
        StringWriter out = new StringWriter();
        TableToJava toJava = new TableToJava(t, "gen", List.of(link), List.of(link));
        toJava.setWriter(new PrintWriter(out));
        toJava.writeClass();
        toJava.finish(List.of(toJava));
        // The test prints the class's closing brace itself after finish.
        toJava.getWriter().println("}");
        // The test passes if the generated link methods compile.
        compile(out.toString(), "t_parts");
    }

    @Test
    public void viewAndKeylessTableGetMethodsThatThrow() throws Exception {
        // A view gives a class whose isTable is false, and whose insert and query throw
        // SQLException.
        Class<?> view = tableClass("V_ORDERS");
        DatabaseObjectIF v = (DatabaseObjectIF) view.getDeclaredConstructor().newInstance();
        assertFalse(v.isTable());
        assertThrows(SQLException.class, () -> v.insert(con));
        assertThrows(SQLException.class, () -> v.query(con));

        // With no primary key, the class does not implement PrimaryKeyIF. insert still works, but
        // update, delete and query throw.
        Class<?> keyless = tableClass("T_NOTES");
        assertFalse(PrimaryKeyIF.class.isAssignableFrom(keyless));
        DatabaseObjectIF n = (DatabaseObjectIF) keyless.getDeclaredConstructor().newInstance();
        keyless.getField("NOTE").set(n, "hello");
        assertTrue(n.isTable());
        assertEquals(1, n.insert(con));
        assertThrows(SQLException.class, () -> n.update(con, null));
        assertThrows(SQLException.class, () -> n.delete(con, null));
        assertThrows(SQLException.class, () -> n.query(con));
    }

    @Test
    public void procedureClassCallsProcedureAndCopiesOutValues() throws Exception {
        // Procedure names are qualified by the current catalog.
        String name = con.getCatalog() + ".ADD_UP";
        List names = SQLUtil.getProcedureNames(con, user);
        assertTrue(names.toString(), names.contains(name));
        // Reads ADD_UP's parameter rows from metadata to drive the generated class.
        TableData params = SQLUtil.getProcedureParams(con, name, user);
        Class<?> c = compile(SQLUtil.createProcedureClass(name, params, "gen"), name);
        Object proc = c.getDeclaredConstructor().newInstance();
        c.getField("P_A").set(proc, 2);
        c.getField("P_C").set(proc, 5);
        // With P_A = 2 and P_C = 5 the procedure sets P_SUM = 2 + 5 = 7 and P_C = 5 * 2 = 10, and
        // both OUT values are copied back into the fields.
        c.getMethod("run", Connection.class).invoke(proc, recording());
        assertEquals(7, c.getField("P_SUM").get(proc));
        assertEquals(10, c.getField("P_C").get(proc));
        // The CallableStatement that run prepared must be closed once run returns.
        assertTrue(calls.get(0).isClosed());
    }

    /**
     * The object handed to runFunction, with a public field P named in the second parameter row.
     */
    public static class Twice { public Integer P = 4; }

    @Test
    public void functionCallClosesItsStatement() throws Exception {
        SQLUtil.runFunction(recording(), "TWICE", new String[][]{{"", "", "5", "4"}, {"P", "P", "1", "4"}},
                new Twice());
        // The statement from prepareCall must be closed after the call.
        assertTrue(calls.get(0).isClosed());
    }

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    final List<CallableStatement> calls = new ArrayList<>();

    /** The test connection, keeping the statements that prepareCall hands out. */
    Connection recording() {
        // The dynamic proxy forwards every Connection method to con.
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Connection.class},
                (p, m, a) -> {
                    Object r = m.invoke(con, a);
                    // Only CallableStatement results are recorded, which in practice come from
                    // prepareCall.
                    if (r instanceof CallableStatement) calls.add((CallableStatement) r);
                    return r;
                });
    }

    @Test
    public void parseResultSetGivesRowsAndColumnNames() throws Exception {
        // The second row's date is NULL, so the column class has to come from result set metadata,
        // not from the values.
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(
                "SELECT 1 AS N, 'a' AS S, DATE '2020-01-02' AS D UNION SELECT 2, 'b', NULL")) {
            TableData data = SQLUtil.parseResultSet(rs);
            // The column names are the AS labels, in select order.
            assertEquals(List.of("N", "S", "D"), data.columns);
            assertEquals(2, data.size());
            // Row index 1 is the second row, and the value is read by column name.
            assertEquals("b", data.getValueAt(1, "S"));
            // The DATE column maps to java.sql.Date even though the second row holds NULL.
            assertEquals(java.sql.Date.class, data.columnClasses[2]);
        }
    }
}
