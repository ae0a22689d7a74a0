/*
 * Runs one queued CITRequest per doRun call on a pool worker thread. It counts itself as busy in
 * the request's container, records itself and its thread on the request, and switches the thread's
 * context class loader and context values to the request's before running the runnable. It reports
 * running and then finished status through the callback. On failure it logs either a stack trace
 * plus the Groovy source with the error line marked, or a short abort message, and reports failed
 * unless the user killed the job. The finally blocks restore the loader, close the writer, drop an
 * interrupted worker from the pool and lower the busy count.
 */
package com.uc4.extensibility.container;

import com.uc4.be.threading.AbstractWorker;
import com.uc4.be.threading.ThreadContext;
import com.uc4.extensibility.iface.ICITContainerCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import org.apache.bsf.BSFException;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.control.messages.SyntaxErrorMessage;

public class CITWorker extends AbstractWorker implements CITConstants {

    private Map uniqueIDToRequestMap;

    private ICITContainerCallback callbackIF;

    /**
     * Scratch buffer reused by makeLine, which clears it at the start of each call.
     */
    private StringBuffer buf = new StringBuffer();

    public CITWorker(Map uniqueIDToRequestMap, ICITContainerCallback callBack) {
        super();
        this.uniqueIDToRequestMap = uniqueIDToRequestMap;
        this.callbackIF = callBack;
    }

    public void doRun(Object element) throws Throwable {

        CITRequest request = (CITRequest)element;
        // The container lock guards busyWorkerCount, which addRequest reads under the same lock to
        // decide whether to start another worker.
        synchronized (request.container) {
            request.container.busyWorkerCount++;
        }
        request.worker = this;
        request.runThread = Thread.currentThread();
        // Stores the request under its ID again, now with worker and runThread set.
        uniqueIDToRequestMap.put(request.uniqueID, request);

        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        // The runnable's class lookups go through the request's loader; the previous loader is put
        // back in the finally block.
        Thread.currentThread().setContextClassLoader(request.classLoader);

        try {

            request.writer.logMsg(makeLine('*', "Start of job log", 100));
            callbackIF.changeJobStatus(request.uniqueID, CIT_COMPONENT_RUNNING);

            ThreadContext.setValue("class_loader", request.classLoader);
            ThreadContext.setValue("MESSAGE_PROPERTIES", request.classLoader.getMessageProperties());
            ThreadContext.setValue("DEBUG_ON", request.debugOn);
            ThreadContext.setValue("DEBUG_LEVEL", request.debugLevel);
            request.runnable.run();

            callbackIF.changeJobStatus(request.uniqueID, CIT_COMPONENT_FINISHED);
            request.writer.logMsg(makeLine('*', "End of job log", 100));
        }
        catch (Throwable t) {
            // log the end marker here, before the finally clause closes the writer
            request.writer.logMsg(makeLine('*', "End of job log", 100));

            try {
                // A job flagged by killJob is not reported as FAILED.
                if (request.killedByUser == false) {
                    callbackIF.changeJobStatus(request.uniqueID, CIT_COMPONENT_FAILED);
                }

                // When PRINT_STACK_TRACE_ON_ABORT is absent, the full trace and script listing are
                // logged; when it is set, only a short abort message is written.
                if (ThreadContext.getValue("PRINT_STACK_TRACE_ON_ABORT") == null) {
                    // Default marker printed above the failing script line; Groovy compile errors
                    // get a different label.
                    String errorLabel = makeLine('+', "Runtime Exception", 100);
                    request.writer.logMsg(makeLine('+', "Start of Runtime Exception", 100));
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    t.printStackTrace(pw);
                    pw.flush();
                    request.writer.logMsg(sw.toString());
                    request.writer.logMsg(makeLine('+', "End of Runtime Exception", 100));

                    // The line count starts at 1, so -1 never matches and no marker is printed
                    // when the line is unknown.
                    int errorLineNumber = -1;
                    if (t instanceof BSFException) {
                        errorLabel = makeLine('+', "Groovy syntax error", 100);
                        BSFException bsf = (BSFException)t;
                        Object o = bsf.getTargetException();
                        if (o instanceof MultipleCompilationErrorsException) {
                            MultipleCompilationErrorsException mul = (MultipleCompilationErrorsException)o;
                            // Only the first collected compile error decides which line is marked.
                            Object errMsg =  mul.getErrorCollector().getError(0);
                            if (errMsg instanceof SyntaxErrorMessage) {
                                SyntaxErrorMessage ex = (SyntaxErrorMessage)mul.getErrorCollector().getError(0);
                                errorLineNumber = ex.getCause().getLine();
                            }
                        }
                    }
                    else {
                        // For other failures the line number comes from the stack frame that names
                        // the script file.
                        errorLineNumber = getLineNumberForStackTrace(t, request);
                    }

                    request.writer.logMsg(makeLine('-', "Start of groovy script listing", 100));
                    BufferedReader reader = new BufferedReader(new StringReader(request.classLoader.getGroovySource()));
                    int lineCnt = 1;
                    String line = reader.readLine();
                    while(line != null) {
                        if (errorLineNumber == lineCnt) {
                            request.writer.logMsg(errorLabel);
                        }
                        request.writer.logMsg(line);
                        line = reader.readLine();
                        lineCnt++;
                    }
                    request.writer.logMsg(makeLine('-', "End of groovy script listing", 100));
                }
                else {
                    String msg = t.getMessage();
                    // Drops the text before the first colon, so "Foo: bad input" becomes "Job
                    // Aborted: : bad input"; a colon at index 0 leaves the message unchanged.
                    if (msg != null && msg.indexOf(':') > 0) {
                        msg = "Job Aborted: " + msg.substring(msg.indexOf(':'));
                    }
                    request.writer.logMsg(msg);
                }
            } catch (Exception ignore) {
            }
        }

        finally {
            Thread.currentThread().setContextClassLoader(previousClassLoader);
            try {
                request.writer.close();
//              an interrupted worker is removed from the pool
                if (request.runThread.isInterrupted()) {
                    // Pool removal runs under the container lock, the same lock the
                    // inactive-worker monitor and addRequest hold while changing the pool.
                    synchronized (request.container) {
                        this.getThreadPool().removeWorkerByReference(this);
                    }
                }
            }

            finally {
                // The busy count drops and the kill flag resets even if closing the writer throws.
                synchronized (request.container) {
                    // Clears the flag that killJob set on this thread, so the next job run here
                    // does not start out marked as killed.
                    ThreadContext.setValue(request.runThread,"CIT_COMPONENT_KILL", "false");
                    request.container.busyWorkerCount--;
                }
                ThreadContext.removeThreadEntries();
            }
        }
    }

    /**
     * Pads the phrase with a space on each side and a run of (num - phrase length) / 2 copies of c
     * on each end. With num 100 and "End of job log" (14 chars), that is 43 stars, the phrase,
     * then 43 stars, 102 chars in all. A phrase longer than num gets no padding.
     */
    private String makeLine(char c, String phrase, int num) {

        buf.setLength(0);
        int len = (num - phrase.length()) / 2;

        for (int i = 0; i < len; i++) {
            buf.append(c);
        }

        buf.append(' ').append(phrase).append(' ');

        for (int i = 0; i < len; i++) {
            buf.append(c);
        }

        return buf.toString();
    }


    /**
     * Prints the trace to memory and parses the first line that names the script file, returning
     * the number between the first colon and the closing parenthesis. For example, "at
     * Script1.run(MyJob.groovy:42)" yields 42. It returns -1 when no line names the script.
     */
    private int getLineNumberForStackTrace(Throwable t, CITRequest request) throws IOException,ClassNotFoundException {

        // Only the direct cause is used; deeper causes are not unwrapped.
        if (t.getCause() != null) {
            t = t.getCause();
        }

        // The trailing colon makes the match hit the file:line form of a stack frame.
        String scriptFileName = request.classLoader.getGroovyScriptObj().scriptName + ".groovy:";

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintWriter p = new PrintWriter(bout);
        t.printStackTrace(p);
        p.flush();

        BufferedReader reader = new BufferedReader(new StringReader(new String(bout.toByteArray())));
        String line = reader.readLine();

        while (line != null) {
            if (line.indexOf(scriptFileName) != -1) {
                if (line.indexOf(":") != -1) {
                    line = line.substring(line.indexOf(":") + 1);
//                  cut off everything from the closing parenthesis
                    line = line.substring(0,line.indexOf(")"));
                    return Integer.parseInt(line);
                }
            }
            line = reader.readLine();
        }

        return -1;
    }
}
