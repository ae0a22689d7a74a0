/*
 * A log sink for plain messages, leveled debug lines, and errors keyed by numeric or string codes.
 */
package com.uc4.extensibility.types;

public interface ILogger
{
	public void close();
    public void logMsg(String s);
	public void dbgMsg(Object source, int level, String msg);
    public void errMsg(int errno, Throwable th);
    public void errMsg(int errno, Throwable th, String msg);
    public void errMsg(String errno, Throwable th, String msg);
}
