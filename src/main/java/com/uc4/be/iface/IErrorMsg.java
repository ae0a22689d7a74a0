package com.uc4.be.iface;

/**
 * Patterned after DBG.
 */
public interface IErrorMsg
{
	/**
	 * Do things for messages..
	 * @param type type of message so far a neg is a bad message other values are just printed
	 * @param t throwable or null there is one
	 * @param msg or null if there is a message
	 */
	public void imsg(int type, Throwable t, String msg);

	/**
	 * Get the error message for the given code.
	 * @param errno error code
	 */
	public String igetErrorMsg(int errno);

	/**
	 * Selects GUI or batch handling of messages, as for IDBG.
	 */
	public void isetGuiMode(boolean on);
}
