/*
 * Unchecked exception that, when built with a cause, prints the cause's stack trace into a text
 * buffer at construction time, so getRemoteStackTrace can return it later as a plain string.
 */
package com.uc4.be.gui.remote;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CITGuiException
extends RuntimeException {

    private StringBuilder printStackTraceStringBuilder;

    public CITGuiException() {
    }


    public CITGuiException(String message) {
        super(message);

    }


    public CITGuiException(Throwable cause) {
        super(cause);
        init(cause);
    }


    public CITGuiException(String message, Throwable cause) {
        super(message, cause);
        init(cause);
    }


    /**
     * Keeps the printed stack trace of the given throwable.
     * 
     * @param t
     */
    private void init(Throwable t) {
        printStackTraceStringBuilder = new StringBuilder();
        StringWriter strWriter = new StringWriter();
        PrintWriter w = new PrintWriter(strWriter);
        t.printStackTrace(w);
        w.flush();
        printStackTraceStringBuilder.append(strWriter.toString());
    }
    
    public String getRemoteStackTrace (){
    	if (printStackTraceStringBuilder != null){
    		return printStackTraceStringBuilder.toString();
    	}
    	// Constructors without a cause leave the buffer null, so the trace comes back as an empty
    	// string instead of null.
    	return "";
    }

}
