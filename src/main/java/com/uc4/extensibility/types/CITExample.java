package com.uc4.extensibility.types;

import java.io.PrintWriter;

/**
 * Template for other plugins.
 * 
 * @see com.uc4.extensibility.types.CITBase
 * 
 */
public class CITExample extends CITBase {

	public PrintWriter pStream;

	/**
	 * Called from CITBase's constructor, before pStream is set.
	 */
	protected String getType() {
		return (EXAMPLE);
	}

	public void run() {
	}
} // end class
