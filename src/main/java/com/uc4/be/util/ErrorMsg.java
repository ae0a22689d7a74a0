/*
 * Static entry point for reporting errors: numbered messages go to a replaceable IErrorMsg
 * implementation, and throwables are shown in Swing dialogs. showErrorMessage works out the
 * message text with getDetail, logs the trace through showError, then shows an option dialog again
 * and again until Ok is pressed. Its other buttons open the script source at the failing line
 * (processException, then getLineNumberForStackTrace, then showExceptionInCode), show the stack
 * trace, or end the JVM. Labels and the owning component come from a Properties object stored in
 * ThreadContext under "MESSAGE_PROPERTIES". The script text comes from "GUI_CODE".
 */
package com.uc4.be.util;

import com.uc4.be.gui.widgets.CloseDialog;
import com.uc4.be.gui.widgets.RiverLayout;
import com.uc4.be.iface.IErrorMsg;
import com.uc4.be.threading.ThreadContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

public abstract class ErrorMsg
{
    /**
     * Shared static state: every msg, getErrorMsg and setGuiMode call goes to the implementation
     * most recently passed to setImpl, starting with DefaultErrorMsgImpl.instance.
     */
    private static IErrorMsg impl = DefaultErrorMsgImpl.instance;

    public static void msg(int errno, Throwable e, String detail)
    {
        impl.imsg(errno, e, detail);
    }

    public static void msg(int errno, Throwable e)
    {
        msg(errno, e, null);
    }

    public static String getErrorMsg(int errno)
    {
        return impl.igetErrorMsg(errno);
    }

    public static void setImpl(IErrorMsg impl)
    {
        ErrorMsg.impl = impl;
    }

    public static void setGuiMode(boolean guiMode)
    {
        impl.isetGuiMode(guiMode);
    }

    public static void showErrorMessage(String message, Throwable t)
    {
        Properties msgProperties = (Properties)ThreadContext.getValue("MESSAGE_PROPERTIES");
        // The title falls back to "Error" when no properties are bound in ThreadContext or they
        // have no "Error" key.
        showErrorMessage(msgProperties == null ? "Error" : msgProperties.getProperty("Error", "Error"), message, t);
    }

    public static void showErrorMessage(String title, String message, Throwable t)
    {
        Throwable exception = t;
        // Only one level of InvocationTargetException is unwrapped, so the text and trace describe
        // the exception thrown inside the method that was called by reflection.
        if (exception instanceof InvocationTargetException && exception.getCause() != null)
        {
            exception = exception.getCause();
        }
        final String msg = getDetail(message, exception);
        final String stackTrace = showError(title, msg, exception);
        // Script source used by the Details button, read once before the dialog loop.
        final String source = (String)ThreadContext.getValue("GUI_CODE");

        // The Exit button is offered only when that helper class can be loaded; without it the
        // dialog has three buttons and no button press returns index 3.
        int buttonCount = 4;
        try
        {
            Class.forName("com.appworx.util.UtilHelper");
        }
        catch (ClassNotFoundException e1)
        {
            buttonCount = 3;
        }
        final String[] buttonLabels = new String[buttonCount];
        Properties msgProperties = (Properties)ThreadContext.getValue("MESSAGE_PROPERTIES");
        buttonLabels[0] = msgProperties == null ? "Ok" : msgProperties.getProperty("Ok", "Ok");
        buttonLabels[1] = msgProperties == null ? "Details" : msgProperties.getProperty("Details", "Details");
        buttonLabels[2] = msgProperties == null ? "Stack Trace" : msgProperties.getProperty("Stack Trace", "Stack Trace");
        if (buttonCount == 4)
        {
            buttonLabels[3] = msgProperties == null ? "Exit" : msgProperties.getProperty("Exit", "Exit");
        }
        // Owner of every dialog here, read from the properties under "MAIN_GUI_COMPONENT"; when it
        // is null, JOptionPane falls back to its default frame.
        final Component mainComponent = msgProperties == null ? null : (Component)msgProperties.get("MAIN_GUI_COMPONENT");
        final JLabel resultLabel = new JLabel();
        int result = 0;
        Object msgObj = msg;
        // Messages longer than 80 characters go in a read-only scrolling text area sized to their
        // line count and capped at 20 rows: a 3-line message gets 3 rows, a 50-line one gets 20.
        if (msg != null && msg.length() > 80)
        {
            // Reading every line moves the reader's line counter up to the number of lines in the
            // message.
            LineNumberReader lr = new LineNumberReader(new StringReader(msg));
            try
            {
                while (lr.readLine() != null);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            int rows = Math.min(20, lr.getLineNumber());
            JTextArea msgTA = new JTextArea(msg, rows, 60);
            msgTA.setEditable(false);
            JScrollPane msgSP = new JScrollPane(msgTA);
            msgObj = msgSP;
        }
        // Final copy so the anonymous Runnable below can use it.
        final Object fMsg = msgObj;
        // Every button except the first brings the dialog back, so only Ok (index 0) ends the
        // loop; closing the window without a button gives -1, which also shows it again.
        do
        {
            // On the event dispatch thread the dialog is shown directly; from any other thread
            // invokeAndWait blocks the caller until the user picks a button.
            if (SwingUtilities.isEventDispatchThread())
            {
                result =
                    JOptionPane.showOptionDialog(
                        mainComponent,
                        fMsg,
                        msgProperties == null ? title : msgProperties.getProperty(title, title),
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        buttonLabels,
                        buttonLabels[0]);
                // The choice is stored as a client property of resultLabel so that both branches
                // hand it back the same way, since the Runnable cannot assign the enclosing local
                // variable.
                resultLabel.putClientProperty("result", new Integer(result));
            }
            else
            {
                try
                {
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            int result =
                                JOptionPane.showOptionDialog(
                                    mainComponent,
                                    fMsg,
                                    msgProperties == null ? title : msgProperties.getProperty(title, title),
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE,
                                    null,
                                    buttonLabels,
                                    buttonLabels[0]);
                            resultLabel.putClientProperty("result", new Integer(result));
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            result = ((Integer)resultLabel.getClientProperty("result")).intValue();
            if (result == 1)
            {
                // Details passes the original throwable; getLineNumberForStackTrace unwraps its
                // cause on its own.
                processException(t, source, mainComponent);
            }
            else if (result == 2)
            {
                JTextArea ta = new JTextArea(stackTrace, 20, 60);
                ta.setEditable(false);
                // Stack Trace shows the text captured by showError in a read-only 20x60 area,
                // titled with that button's label.
                JOptionPane.showMessageDialog(mainComponent, new JScrollPane(ta), buttonLabels[2], JOptionPane.PLAIN_MESSAGE);
            }
            else if (result == 3)
            {
                // Exit ends the JVM with status 0, so the loop never continues.
                System.exit(0);
            }
        }
        while (result != 0);
    }

    public static String showError(String title, String message, Throwable t)
    {
        // Unwraps one InvocationTargetException and resolves the message the same way getDetail
        // does, then returns the printed stack trace, which is an empty string when t is null.
        if (t instanceof InvocationTargetException && t.getCause() != null)
        {
            t = t.getCause();
        }
        message = getDetail(message, t);
        StringWriter stackTrace = new StringWriter();
        if (t != null)
        {
            t.printStackTrace(new PrintWriter(stackTrace));
        }
        // Title, message and trace are each passed to DBG.msg with this class as the source.
        DBG.msg(ErrorMsg.class, title);
        DBG.msg(ErrorMsg.class, message);
        DBG.msg(ErrorMsg.class, stackTrace.toString());

        return stackTrace.toString();
    }

    public static String getDetail(Throwable t)
    {
        return getDetail(null, t);
    }

    public static String getDetail(String message, Throwable t)
    {
        String detail = null;
        // An explicit message always wins; otherwise the detail comes from the throwable, and it
        // stays null when no rule applies, for example for an exception with no cause.
        if (StringUtil.stringOf(message) == null)
        {
            if  (t instanceof SQLException)
            {
                // Use the SQL message when further exceptions are chained to it.
                SQLException ex = (SQLException)t;
                if (ex.getNextException() != null)
                {
                    detail = ex.getMessage();
                }
            }

            // Without an explicit message the fallback is the cause's message, not t's own; an
            // SQLException with no chained exception also ends up here.
            if (detail == null && t.getCause() != null)
            {
                detail = t.getCause().getMessage();
            }
        }
        else
        {
            detail = message;
        }
        return detail;
    }

    private static void showExceptionInCode(Throwable throwable, final int line, String source, Component mainComponent)
    {
        try
        {
            // Cuts each "// line" marker and the rest of its line out of the source before
            // display; any failure, such as a null source, leaves the text unchanged.
            BufferedReader reader = new BufferedReader(new StringReader(source));
            String l = reader.readLine();
            StringBuffer bf = new StringBuffer();
            while (l != null)
            {
                int i = l.indexOf("// line");
                if (i != -1)
                {
                    l = l.substring(0, i);
                }
                bf.append(l + "\n");
                l = reader.readLine();
            }
            source = bf.toString();
        }
        catch (Exception e)
        { /* ignore */
        }

        final Properties msgProperties = (Properties)ThreadContext.getValue("MESSAGE_PROPERTIES");

        JFrame frame = null;
        // The owner frame is the nearest JFrame ancestor of mainComponent, otherwise the window
        // holding its enclosing JInternalFrame, otherwise null.
        frame = mainComponent != null ? (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, mainComponent) : null;

        if (frame == null && mainComponent != null)
        {
            JInternalFrame internalFrame = (JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, mainComponent);
            if (internalFrame != null)
            {
                frame = (JFrame)SwingUtilities.windowForComponent(internalFrame);
            }
        }

        final JTextArea area = new JTextArea(20, 80);
        area.setEditable(false);
        area.setFont(new Font("courier", Font.BOLD, 12));
        JTextArea exceptionField = new JTextArea(3, 80);
        exceptionField.setEditable(false);
        exceptionField.setFont(new Font("courier", Font.BOLD, 12));

        JPanel panel = new JPanel(new RiverLayout(0, 0));
        exceptionField.setWrapStyleWord(true);
        // Read-only header with the localized label and the number, for example "Error on line:
        // 42".
        JTextField label =
            new JTextField(
                (msgProperties == null ? "Error on line" : msgProperties.getProperty("Error on line", "Error on line")) + ": " + line);
        label.setEditable(false);
        label.setFont(new Font("courier", Font.BOLD, 12));

        final JScrollPane exFieldPane = new JScrollPane(exceptionField);
        // Shows the throwable's message, or its cause's message when it is null or empty and there
        // is a cause.
        exceptionField.setText(
            (msgProperties == null ? "Error message" : msgProperties.getProperty("Error message", "Error message")) +
                ":\n" + ((throwable.getMessage() == null || throwable.getMessage().length() == 0) && throwable.getCause() != null ? throwable.getCause().getMessage()
                                                                                               : throwable.getMessage()));
        final JScrollPane scrollPane = new JScrollPane(area);
        area.setText(source);
        area.setEditable(false);

        // The message pane sits above the source; the divider starts 80 pixels from the top and
        // collapses with one click.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, exFieldPane, scrollPane);
        splitPane.setDividerLocation(80);
        splitPane.setOneTouchExpandable(true);
        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.add(label, BorderLayout.NORTH);
        panel1.add(splitPane, BorderLayout.CENTER);
        CloseDialog d = new CloseDialog(frame, "Error Detail", panel1);
        d.setSize(700, 500);
        // Runs later on the event thread, after the current event; each nested invokeLater waits
        // until the step before it has been processed.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                area.requestFocus();
                PlainDocument document = (PlainDocument)area.getDocument();
                // Line numbers are 1-based while root element children are 0-based; a number past
                // the last line gives a null element, and then nothing is selected.
                final int nline = Math.max(1, line);
                Element element = document.getDefaultRootElement().getElement(nline - 1);
                if (element != null)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            area.select(element.getStartOffset(), element.getEndOffset());
                            final JScrollBar vertScrollBar = scrollPane.getVerticalScrollBar();
                            if (vertScrollBar != null)
                            {
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        int scrVal = vertScrollBar.getValue();
                                        // Scrolls back by three font sizes (36 pixels at the
                                        // 12-point font) so the selected line does not sit at the
                                        // top edge.
                                        vertScrollBar.setValue(scrVal - area.getFont().getSize() * 3);
                                    }
                                });
                            }
                        }
                    });
                }
                // Keeps the error message pane scrolled to its top-left corner.
                if (exFieldPane.getVerticalScrollBar() != null)
                {
                    exFieldPane.getVerticalScrollBar().setValue(0);
                }
                if (exFieldPane.getHorizontalScrollBar() != null)
                {
                    exFieldPane.getHorizontalScrollBar().setValue(0);
                }
            }
        });

        // Centers the 700x500 dialog on the screen, for example at (610, 290) on a 1920x1080
        // screen.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int x = (screenSize.width - d.getWidth()) / 2;
        int y = (screenSize.height - d.getHeight()) / 2;
        d.setLocation(x, y);
        d.setVisible(true);
    }

    /**
     * Any failure while finding the line or building the view, including a line number that is not
     * numeric, is reported in a plain message dialog instead of being thrown.
     */
    public static void processException(Throwable t, String source, Component mainComponent)
    {
        try
        {
            int errorLineNumber = getLineNumberForStackTrace(t);
            showExceptionInCode(t, errorLineNumber, source, mainComponent);
        }
        catch (Exception e2)
        {
            JOptionPane.showMessageDialog(null, "Error processing exception: " + e2.getMessage());
        }
    }

    private static int getLineNumberForStackTrace(Throwable t) throws IOException, ClassNotFoundException
    {
        // Only one level of cause is unwrapped before the search.
        if (t.getCause() != null)
        {
            t = t.getCause();
        }
        String className = "GuiEventClass:";
        StringWriter bout = new StringWriter();
        PrintWriter printWriter = new PrintWriter(bout);
        t.printStackTrace(printWriter);
        printWriter.flush();
        BufferedReader reader = new BufferedReader(new StringReader(bout.toString()));
        String line;
        // The first trace line containing "GuiEventClass:" gives the number: for the frame "at
        // Script.run(GuiEventClass:42)" the text after the first colon is "42)", which is cut at
        // ")" to give 42.
        while ((line = reader.readLine()) != null)
        {
            if (line.indexOf(className) != -1)
            {
                line = line.substring(line.indexOf(":") + 1);
                line = line.substring(0, line.indexOf(")"));

                return Integer.parseInt(line);
            }
        }

        // No matching frame gives -1.
        return -1;
    }
}
