/*
 * Tests that DBG and ErrorMsg send output to the CITBase stored under CIT_COMPONENT in
 * ThreadContext for the current thread. A mapped child thread reports to the same component and an
 * unmapped thread does not. The ILogger records only dbgMsg and the errMsg overload with a String
 * code into log, so the expected list shows exactly which calls reached it. tearDown clears the
 * thread's entries so values do not leak into later tests on the same thread.
 */
package com.uc4.be.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.uc4.be.threading.ThreadContext;
import com.uc4.extensibility.types.CITBase;
import com.uc4.extensibility.types.ILogger;

public class ErrorMsgTest
{
    private final List<String> log = new Vector<>();

    private final CITBase component = new CITBase()
    {
        protected String getType() { return MODULE; }
    };
    {
        // Set in an instance initializer because output is a field of the anonymous CITBase,
        // assigned after it is created.
        component.output = new ILogger()
        {
            public void close() {}
            public void logMsg(String s) {}
            public void dbgMsg(Object source, int level, String msg) { log.add("dbg " + msg); }
            public void errMsg(int errno, Throwable th) {}
            public void errMsg(int errno, Throwable th, String msg) {}
            public void errMsg(String errno, Throwable th, String msg) { log.add("err " + errno + ": " + msg); }
        };
    }

    @After
    public void tearDown()
    {
        ThreadContext.removeThreadEntries();
    }

    @Test
    public void errorsAndDebugGoToTheComponentOfTheCurrentThread() throws Exception
    {
        ThreadContext.setValue("CIT_COMPONENT", component);
        ThreadContext.setValue("DEBUG_ON", Boolean.TRUE);
        ThreadContext.setValue("DEBUG_LEVEL", 9);
        DBG.msg(this, "step one");
        // The third argument cuts the message to 10 characters, so only "0123456789" is logged.
        DBG.msg(this, "0123456789 cut", 10);
        // Code 9999 is logged under the text "Internal Error", while the unknown code 42 keeps its
        // number.
        ErrorMsg.msg(9999, new RuntimeException("boom"), "detail");
        ErrorMsg.msg(42, null, "unknown code");

        // A thread started from the job with mapParentChildThread reports to the same component;
        // any other thread does not.
        Thread child = new Thread(() -> DBG.msg(this, "from child"));
        ThreadContext.mapParentChildThread(child);
        // This thread is not mapped, so neither of its messages should reach log.
        Thread other = new Thread(() -> { DBG.msg(this, "from other"); ErrorMsg.msg(9999, new RuntimeException()); });
        child.start();
        child.join();
        other.start();
        other.join();
        ThreadContext.removeThreadEntries(child);

        ThreadContext.setValue("DEBUG_ON", Boolean.FALSE);
        // With DEBUG_ON false this message is dropped.
        DBG.msg(this, "debug off");
        assertEquals("[dbg step one, dbg 0123456789, err Internal Error: detail, err 42: unknown code, dbg from child]",
                log.toString());
        assertEquals("Internal Error", ErrorMsg.getErrorMsg(9999));
    }

    @Test
    public void detailsShowTheSourceForAThrowableWithoutMessageOrCause() throws Exception
    {
        ThreadContext.setValue("MESSAGE_PROPERTIES", new Properties());
        List<String> shown = new Vector<>();
        // Polls the windows, records the title of each new showing dialog and disposes it on the
        // event thread, so the dialogs opened by processException do not block the test.
        Thread closer = new Thread(() -> {
            while (!Thread.interrupted())
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof Dialog && !shown.contains(((Dialog) w).getTitle())) {
                        shown.add(((Dialog) w).getTitle());
                        SwingUtilities.invokeLater(w::dispose);
                    }
        });
        closer.start();
        // A throwable with an empty message and no cause should still lead to a dialog titled
        // "Error Detail".
        ErrorMsg.processException(new RuntimeException(""), "x = 1", null);
        closer.interrupt();
        assertTrue(shown.toString(), shown.contains("Error Detail"));
    }
}
