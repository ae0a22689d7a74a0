package com.uc4.extensibility.util;

import com.uc4.be.threading.ThreadContext;
import com.uc4.extensibility.types.CITBase;

/**
 * Class to redirect error and standard output to UDP/Agent log depending on where
 * execution of method takes place. This class should be called from the
 * Program to get appropriate output.
 */
public final class ProgramOutput
{

    /**
     * All members are static. The constructor is package-private, so no outside code creates an
     * instance.
     */
    ProgramOutput()
    {
        // do nothing constructor
    }

    /**
     * Logmsg to System.out or agent.
     * 
     * @param message
     *            The message to be output
     */
    public static void logMsg(String message)
    {
        // A null "CIT_COMPONENT" means this thread runs outside a component, so output goes to the
        // console.
        CITBase base = (CITBase) ThreadContext.getValue("CIT_COMPONENT");
        if (base == null)
        {
            System.out.println(message);
        }
        else
        {
            base.logMsg(message);
        }
    }

    /**
     * Prints error message to System.err, UDP, or agent.
     * 
     * @param errno
     *            Error number to be output
     * @param e
     *            The exception to write
     */
    public static void errMsg(int errno, Throwable e)
    {
        CITBase base = (CITBase) ThreadContext.getValue("CIT_COMPONENT");
        if (base == null)
        {
            // Outside a component the error number is not printed.
            System.err.println(e.getLocalizedMessage());
        }
        else
        {
            base.errMsg(errno, e);
        }

    }

    /**
     * Prints error message to System.err, UDP, or agent.
     * 
     * @param errorTag
     *            The error message identifier
     * @param e
     *            The exception to write
     */
    public static void errMsg(String errorTag, Throwable e)
    {
        CITBase base = (CITBase) ThreadContext.getValue("CIT_COMPONENT");
        if (base == null)
        {
            System.err.println(e.getLocalizedMessage());
        }
        else
        {
            // The exception message is passed as the detail.
            base.errMsg(errorTag, e, e.getMessage());
        }

    }

    /**
     * Prints error message to System.err, UDP, or agent.
     * 
     * @param errno
     *            Error number to be output
     * @param e
     *            The exception to write
     * @param detail
     *            Extra information about error
     */
    public static void errMsg(int errno, Throwable e, String detail)
    {
        CITBase base = (CITBase) ThreadContext.getValue("CIT_COMPONENT");
        if (base == null)
        {
            // A null detail is printed as "null".
            System.err.println(e.getLocalizedMessage() + ' ' + detail);
        }
        else
        {
            base.errMsg(errno, e, detail);
        }
    }

    /**
     * Prints error message to System.err, UDP, or agent.
     * 
     * @param errorTag
     *            The error message identifier
     * @param e
     *            The exception to write
     * @param detail
     *            Extra information about error
     */
    public static void errMsg(String errorTag, Throwable e, String detail)
    {
        CITBase base = (CITBase) ThreadContext.getValue("CIT_COMPONENT");
        if (base == null)
        {
            System.err.println(e.getLocalizedMessage() + ' ' + detail);
        }
        else
        {
            base.errMsg(errorTag, e, detail);
        }
    }

    /**
     * Prints a debug message to stdout, or if running under the agent logs the
     * message at the appropriate level.
     * 
     * @param obj
     *            the calling class
     * @param level
     *            The level to log at if running in the agent
     * @param message
     *            The message to log
     */
    public static void dbgMsg(Object obj, int level, String message)
    {
        CITBase base = (CITBase) ThreadContext.getValue("CIT_COMPONENT");
        if (base == null)
        {
            // Outside a component the level is ignored and the class name is added as a prefix.
            System.out.println(obj.getClass().getName() + " - " + message);
        }
        else
        {
            base.dbgMsg(obj, level, message);
        }
    }
}
