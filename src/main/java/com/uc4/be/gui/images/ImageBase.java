/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.uc4.be.gui.images;

public class ImageBase
{
	public ImageBase()
	{
		
	}
	
}
