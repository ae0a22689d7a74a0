/*
 * Extends the library RiverLayout, defaulting gaps to 10 horizontal and 5 vertical.
 */
package com.uc4.be.gui.widgets;

public class RiverLayout extends se.datadosen.component.RiverLayout
{
    public RiverLayout()
    {
        super(10, 5);
    }

    public RiverLayout(int hgap, int vgap)
    {
        super(hgap, vgap);
    }
}
