package com.uc4.extensibility.util;

import com.uc4.be.gui.remote.CITGuiException;
import com.uc4.be.threading.ThreadContext;
import com.uc4.extensibility.types.CITBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Util.
 * 
 */
public abstract class Util
{
    /**
     * Generates Class Name As Given By Source Code.
     * 
     * @param clz
     *            Class
     * @return String
     */
    @SuppressWarnings("unused")
    public static String getSimpleName(Class clz)
    {
        // For String[], the name "[Ljava.lang.String;" loses its ';' and package, giving
        // "String[]".
        String name = clz.getName();

        // deal with arrays
        String arrSym = "";
        if (clz.isArray())
        {
            arrSym = "[]";
        }

        if (name.endsWith(";"))
        {
            // strip extra ';'
            name = name.substring(0, name.length() - 1);
        }

        int idx = name.lastIndexOf(".");
        return (idx != -1) ? name.substring(idx + 1) + arrSym : name + arrSym;
    }

    /**
     * Emulates Class.getCanonicalName().
     * 
     * 
     * @param clz
     *            The class Name.
     * @return canonical name
     */
    public static String getCanonicalName(Class clz)
    {
        // An array's name is its component type's name plus "[]". A null result for the component
        // is passed on.
        if (clz.isArray())
        {
            String canonicalName = getCanonicalName(clz.getComponentType());
            if (canonicalName != null)
            {
                return canonicalName + "[]";
            }
            return null;
        }
        else
        {
            // A top-level class keeps its full binary name. A member class is prefixed with its
            // enclosing class's canonical name.
            Class enclosingClass = clz.getDeclaringClass();
            if (enclosingClass == null)
            {
                return clz.getName();
            }

            String enclosingName = getCanonicalName(enclosingClass);
            if (enclosingName == null)
            {
                return null;
            }

            return enclosingName + '.' + clz.getName().substring(enclosingClass.getName().length() + 1);
        }
    }

    /**
     * Print an error message .
     * @param stream
     *            the stream
     * @param errorNumber
     *            the error number
     * @param details
     *            the details
     * @param e
     *            the throwable
     * 
     */
    public static void errMsg(PrintWriter stream, int errorNumber, String details, Throwable e)
    {
        String msg = formatLogMsg(errorNumber, details, e);
        stream.println(msg);
    }

    /**
     * Print an error message .
     * 
     * @param stream
     *            the stream
     * @param errorText
     *            the error text
     * @param details
     *            the details
     * @param e
     *            the throwable
     */
    public static void errMsg(PrintWriter stream, String errorText, String details, Throwable e)
    {
        String msg = formatLogMsg(errorText, details, e);
        stream.println(msg);
    }

    /**
     * Format the log message.
     * @param errorNumber
     *            the error number
     * @param details
     *            the details
     * @param e
     *            the throwable
     * @return the message string
     */
    private static String formatLogMsg(int errorNumber, String details, Throwable e)
    {
        return formatLogMsg(String.valueOf(errorNumber), details, e);
    }

    /**
     * Format the log message.
     * 
     * @param errorText
     *            the error text
     * @param details
     *            the details
     * @param e
     *            the throwable
     * @return the message string
     */
    private static String formatLogMsg(String errorText, String details, Throwable e)
    {
        // A null detail becomes "", and a null throwable is replaced, so a stack trace is always
        // printed.
        if (details == null)
        {
            details = "";
        }
        final StringWriter stackTrace = new StringWriter();
        final PrintWriter writer = new PrintWriter(stackTrace);
        if (e == null)
        {
            e = new RuntimeException("No Exception passed to Errmsg");
        }
        e.printStackTrace(writer);
        // Uses the default locale's short date and time. The result reads "ErrorMsg: 42  (time) ",
        // then "Details: ..." and then the trace.
        final String time = DateFormat.getInstance().format(new Date());
        String result = "ErrorMsg: " + errorText + " " + " (" + time + ") " + "\n" + "Details: " + details + "\n"
        + stackTrace.toString();
        return result;
    }

    /**
     * Logs a debug message.
     * 
     * @param cls
     *            The source of the message
     * @param level
     *            The debug level
     * @param message
     *            The message
     */
    public static void dbgMsg(Object cls, int level, String message)
    {
        // Unlike ProgramOutput.dbgMsg, this prints nothing outside a component.
        CITBase base = (CITBase) ThreadContext.getValue("CIT_COMPONENT");
        if (base != null)
        {
            base.dbgMsg(cls, level, message);
        }
    }
    /**
     * Display a dialog box providing details about a CITGuiException.
     * @param parent - parent component for the dialog
     * @param e - the exception
     */
    public static void displayCITGuiException(JComponent parent, CITGuiException e)
    {
        final JDialog d = new JDialog();
        d.setTitle("Error dialog");

        final JPanel conPane = (JPanel) d.getContentPane();
        final JTextArea area = new JTextArea(15, 40);

        conPane.setLayout(new BorderLayout());

        final JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        p1.add(new JLabel("Message: "));
        String m = e.getMessage();
        if (m != null)
        {
            // The label shows only the first line, or at most 80 characters of a single line. For
            // example, "a\nb" shows "a".
            if (m.indexOf('\n') != -1)
                m = m.substring(0, m.indexOf('\n'));
            else if (m.length() > 80)
                m = m.substring(0, 80);
        }
        final JLabel msg = new JLabel(e.getMessage() == null ? "No message for exception" : m);
        msg.setForeground(Color.RED);
        p1.add(msg);

        conPane.add(p1, BorderLayout.NORTH);

        final JPanel p2 = new JPanel(new BorderLayout());
        p2.add(new JLabel("Stacktrace", SwingConstants.LEFT), BorderLayout.NORTH);
        p2.add(new JScrollPane(area), BorderLayout.CENTER);

        conPane.add(p2, BorderLayout.CENTER);

        // A stack trace sent from the remote side is preferred over the local one.
        if (e != null && e.getRemoteStackTrace() != null)
        {
            area.setText(e.getRemoteStackTrace());
        }
        else
        {
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            final PrintWriter writer = new PrintWriter(bout);
            e.printStackTrace(writer);
            writer.flush();
            area.setText(new String(bout.toByteArray()));
        }

        d.pack();

        // Centres the dialog on parent. parent must be showing, or getLocationOnScreen throws.
        final Point mainPt = parent.getLocationOnScreen();
        final Dimension mainSz = parent.getSize();
        final Dimension dSz = d.getSize();
        d.setLocation(mainPt.x + (mainSz.width - dSz.width) / 2, mainPt.y + (mainSz.height - dSz.height) / 2);
        d.setVisible(true);

    }

}
