/*
 * Exercises CITBase's connection pool and its logging routes. It uses anonymous components that
 * log to a recording logger, JDBC proxies that record close, and a CITConnection delegate
 * registered under the componentName db. Connections are taken with getConnection and handed back
 * with returnConnection. A module with citParent set shares its agent's pool. When ThreadContext
 * holds a CIT_COMPONENT, messages go to that component's logger. tearDown clears the thread's
 * entries so values set by one test don't reach the next.
 */
package com.uc4.extensibility.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import com.uc4.be.threading.ThreadContext;
import com.uc4.extensibility.util.ProgramOutput;

public class CITBaseTest
{
    /**
     * Shared recorders: log collects each logger line as name, kind and text, and closed collects
     * every close made through a proxy or the delegate, in order of arrival.
     */
    private final List<String> log = new Vector<>(), closed = new Vector<>();

    /** An ILogger that records what reaches it, prefixed with its name. */
    private ILogger logger(String name)
    {
        return new ILogger()
        {
            public void close() {}
            public void logMsg(String s) { log.add(name + " log " + s); }
            public void dbgMsg(Object source, int level, String msg) { log.add(name + " dbg " + msg); }
            // The int overloads forward to the String one, so every error line has the same shape,
            // for example agent err 5 cause.
            public void errMsg(int errno, Throwable th) { errMsg("" + errno, th, null); }
            public void errMsg(int errno, Throwable th, String msg) { errMsg("" + errno, th, msg); }
            public void errMsg(String errno, Throwable th, String msg) { log.add(name + " err " + errno + " " + msg); }
        };
    }

    private CITBase component(String name)
    {
        // Every component reports type AGENT whatever its name. Its output is set directly, so its
        // messages reach the recording logger under that name.
        CITBase c = new CITBase() { protected String getType() { return AGENT; } };
        c.output = logger(name);
        return c;
    }

    /** A JDBC connection that records close() and reports it through isClosed(). */
    private Connection jdbc(String name)
    {
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
                (p, m, a) -> {
                    // Only the methods the pool uses are answered. Identity-based hashCode and
                    // equals let pooled proxies be compared and hashed, and every other method
                    // returns null.
                    switch (m.getName())
                    {
                        case "close": closed.add("close " + name); return null;
                        case "isClosed": return closed.contains("close " + name);
                        case "hashCode": return System.identityHashCode(p);
                        case "equals": return p == a[0];
                        case "toString": return name;
                        default: return null;
                    }
                });
    }

    /**
     * Delegate for componentName db. Its counter belongs to this instance, so connections are
     * named by user plus a running number, such as u0 and u1, and closeConnection calls are
     * recorded in closed.
     */
    private final CITConnection delegate = new CITConnection()
    {
        int created;
        public Object createConnection(Map values)
        {
            // The fail marker raises a RuntimeException wrapping an SQLException. The lost marker
            // throws the bare SQLException unchecked through sneaky, before the counter is
            // incremented.
            if (values.containsKey("fail"))
                throw new RuntimeException(new SQLException("down"));
            if (values.containsKey("lost"))
                CITBaseTest.<RuntimeException>sneaky(new SQLException("lost"));
            return jdbc((String) values.get("user") + created++);
        }
        public void closeConnection(Object con) { closed.add("delegate close " + con); }
    };

    /**
     * Login values for the pool. CONNECTION_NAME and componentName are fixed, so between calls
     * only user changes, and a new user counts as changed login values.
     */
    private static Map values(String user)
    {
        Map v = new HashMap();
        v.put("CONNECTION_NAME", "main");
        v.put("componentName", "db");
        v.put("user", user);
        return v;
    }

    @After
    public void tearDown()
    {
        // Clears the values this thread put into ThreadContext, such as DEBUG_ON, DEBUG_LEVEL and
        // CIT_COMPONENT.
        ThreadContext.removeThreadEntries();
    }

    @Test
    public void poolsConnectionsOnTheTopParent() throws Exception
    {
        CITBase agent = component("agent"), module = component("module");
        module.citParent = agent;
        Map delegates = new HashMap();
        delegates.put("db", delegate);
        agent.setConnectionDelegateMap(delegates);

        // The module has no delegate of its own, yet its call and the agent's create u0 and u1
        // through the delegate set on the agent.
        Object c0 = module.getConnection(values("u"));
        Object c1 = agent.getConnection(values("u"));
        assertEquals("u0 u1", c0 + " " + c1);
        module.returnConnection(c0);
        // A connection returned through the module is handed out again by the agent, so both use
        // one pool.
        assertSame(c0, agent.getConnection(values("u")));
        agent.returnConnection(c1);
        agent.returnConnection(c0);
        // The oldest idle connection comes first.
        assertSame(c1, module.getConnection(values("u")));
        assertSame(c0, module.getConnection(values("u")));

        // A connection marked bad, or one already closed, is not pooled again.
        module.setConnectionBad(c1);
        // Neither c1, which is marked bad, nor c0, which the caller closed, goes back into the
        // pool, so the next request creates a fresh u2.
        module.returnConnection(c1);
        ((Connection) c0).close();
        module.returnConnection(c0);
        assertEquals("u2", module.getConnection(values("u")).toString());
    }

    @Test
    public void changedLoginFlushAndClear() throws Exception
    {
        CITBase agent = component("agent");
        Map delegates = new HashMap();
        delegates.put("db", delegate);
        agent.setConnectionDelegateMap(delegates);
        // When the login changes below, a0 is idle and a1 is still out.
        Object a0 = agent.getConnection(values("a")), a1 = agent.getConnection(values("a"));
        agent.returnConnection(a0);

        // Other login values: the idle connections are closed through the delegate, and a connection
        // still out is closed when it comes back.
        Object b2 = agent.getConnection(values("b"));
        // Only the idle a0 is closed through the delegate. a1 is closed with Connection.close once
        // it is returned, which shows in closed as close a1.
        assertEquals("[delegate close a0]", closed.toString());
        agent.returnConnection(a1);
        assertEquals("close a1", closed.get(1));

        // flushConnections keeps the newest minPoolSize idle connections.
        Object b3 = agent.getConnection(values("b")), b4 = agent.getConnection(values("b"));
        agent.returnConnection(b2);
        agent.returnConnection(b3);
        agent.returnConnection(b4);
        // b2, b3 and b4 were returned in that order, so with a minimum of 1 the two older ones are
        // closed and b4 stays pooled.
        agent.flushConnections(values("b"), 1);
        assertEquals("[close b2, close b3]", closed.subList(2, closed.size()).toString());
        assertSame(b4, agent.getConnection(values("b")));

        // clearConnectionList drops the idle connections without closing them.
        agent.returnConnection(b4);
        agent.clearConnectionList(values("b"));
        // A new connection is created while closed keeps its four entries, so b4 was dropped
        // without being closed.
        assertNotSame(b4, agent.getConnection(values("b")));
        assertEquals(4, closed.size());

        Map failing = values("b");
        failing.put("fail", "");
        // A creation failure reaches the caller as the delegate threw it, with the cause message
        // down.
        assertEquals("down", assertThrows(RuntimeException.class, () -> agent.getConnection(failing)).getCause().getMessage());
    }

    /**
     * Throws a checked exception without declaring it, by casting to a type variable that the
     * caller instantiates as RuntimeException.
     */
    static <E extends Exception> void sneaky(Exception e) throws E
    {
        throw (E) e;
    }

    @Test(timeout = 5000)
    public void reconnectPauseLeavesThePoolFree() throws Exception
    {
        CITBase agent = component("agent");
        Map delegates = new HashMap();
        delegates.put("db", delegate);
        agent.setConnectionDelegateMap(delegates);
        Map lost = values("x");
        lost.put("CONNECTION_NAME", "other");
        lost.put("lost", "");
        // With the lost marker, creation fails with a bare SQLException and getConnection pauses
        // before trying again. An interrupt during that pause must end the call with
        // InterruptedException.
        Thread t = new Thread(() -> assertThrows(InterruptedException.class, () -> agent.getConnection(lost, null, null, 60)));
        t.start();
        // Waits until the other thread is sleeping in its pause, so the next call runs while that
        // pause is in progress.
        while (t.getState() != Thread.State.TIMED_WAITING)
            Thread.sleep(10);
        // The same agent still hands out a connection for another CONNECTION_NAME at once, so the
        // pause does not hold the pool. The failed attempts never incremented the counter, hence
        // u0.
        assertEquals("u0", agent.getConnection(values("u")).toString());
        t.interrupt();
        t.join();
    }

    @Test
    public void otherConnectionsCloseThroughTheirDelegate() throws Exception
    {
        CITBase agent = component("agent");
        Map delegates = new HashMap();
        // Connections here are plain strings, not JDBC objects, so closing them has to go through
        // the delegate's closeConnection.
        delegates.put("db", new CITConnection()
        {
            int created;
            public Object createConnection(Map values) { return "p" + created++; }
            public void closeConnection(Object con) { closed.add("delegate close " + con); }
        });
        agent.setConnectionDelegateMap(delegates);
        Object p0 = agent.getConnection(values("u")), p1 = agent.getConnection(values("u"));
        agent.returnConnection(p0);
        // A flush with a minimum of 0 closes the idle p0 through the delegate, and closeConnection
        // closes p1, which is still out, the same way.
        agent.flushConnections(values("u"), 0);
        agent.closeConnection(p1);
        assertEquals("[delegate close p0, delegate close p1]", closed.toString());
    }

    @Test
    public void logsThroughTheComponentOfTheThread()
    {
        CITBase agent = component("agent"), module = component("module");
        module.citParent = agent;
        CITConnection connection = new CITConnection() {};
        // A CITConnection whose parent is the agent logs through the agent, as the line agent log
        // b shows.
        connection.citParent = agent;

        agent.logMsg("a");
        // The logged text is the message of the exception's cause, so the logger sees cause, not
        // x.
        agent.errMsg(5, new RuntimeException("x", new IOException("cause")));
        agent.errMsg("TAG", null, "detail");
        connection.logMsg("b");
        // From here on, the thread's component is the module, so agent.logMsg and the static
        // ProgramOutput calls land in the module's logger.
        ThreadContext.setValue("CIT_COMPONENT", module);
        agent.logMsg("c");
        ProgramOutput.logMsg("d");
        ProgramOutput.errMsg(7, new IOException("io"), "e");
        assertEquals("[agent log a, agent err 5 cause, agent err TAG detail, agent log b, module log c, "
                + "module log d, module err 7 e]", log.toString());
    }

    @Test
    public void debugMessagesNeedDebugOnAndALevel()
    {
        CITBase agent = component("agent");
        // A debug message passes only while DEBUG_ON is true and its level is at most DEBUG_LEVEL.
        // Lines sent before either value is set, level 4 against 3, and lines sent after DEBUG_ON
        // turns false are dropped.
        agent.dbgMsg(this, 1, "no DEBUG_ON");
        ThreadContext.setValue("DEBUG_ON", Boolean.TRUE);
        agent.dbgMsg(this, 1, "no DEBUG_LEVEL");
        ThreadContext.setValue("DEBUG_LEVEL", 3);
        agent.dbgMsg(this, 3, "level 3");
        agent.dbgMsg(this, 4, "level 4");
        // ProgramOutput routes debug text through the component held in ThreadContext. No
        // component is set yet, so this line is dropped.
        ProgramOutput.dbgMsg(this, 3, "outside a component");
        ThreadContext.setValue("CIT_COMPONENT", agent);
        ProgramOutput.dbgMsg(this, 2, "level 2");
        ThreadContext.setValue("DEBUG_ON", Boolean.FALSE);
        agent.dbgMsg(this, 1, "off");
        assertEquals("[agent dbg level 3, agent dbg level 2]", log.toString());
    }
}
