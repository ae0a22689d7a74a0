package com.uc4.be.iface;

/**
 * Dialog whose closing by the user can be switched off.
 */
public interface IOneOnlyDialog
{
	/**
	 * Should dialog ever be allow to be closed by user. Some dialogs are opened for display purposes and should not be
	 * allowed to control its destruction in this case.
	 */
	public void setKeepOnScreen(boolean yesNo);
}
