package com.uc4.be.gui.listeners;

/**
 * Callback that is told whether the data is now changed.
 */
public interface IChanged
{
    /**
	 * Signals that the data changed
	 * @param c true if changed
	 */
	public void setChanged(boolean c);
}
