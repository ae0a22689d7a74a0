package com.uc4.be.iface;

import java.util.EventObject;

/**
 * Output for all kinds of messages, warnings, errors, exceptions.
 *
 * Used system output or a dialog message which can be acknowledge.
 *
 * Used in GUI environment or batch.
 */
public interface IDBG
{
	/**
	 * Say some thing
	 */
	public void imsg(Object obj, String msg);

	/**
	 * Say some thing
	 */
	public void imsg(String msg);

    /**
	 * Say some thing
	 * @param obj object making the call
	 * @param event the event
	 */
	public void ieventMsg(Object obj, EventObject event);

	/**
	 * Switches message output on or off.
	 */
	public void isetEnabled(boolean enabled);

	/**
	 * Tells whether message output is currently switched on.
	 */
	public boolean iisEnabled();
}
