package se.datadosen.component;

import java.awt.FlowLayout;

/** Stand-in (skeleton, to be completed). */
public class RiverLayout extends FlowLayout {
    public RiverLayout(int hgap, int vgap) {
        super(FlowLayout.LEFT, hgap, vgap);
    }
}
