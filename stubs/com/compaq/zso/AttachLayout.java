package com.compaq.zso;

import java.awt.FlowLayout;

/** Stand-in (skeleton, to be completed). */
public class AttachLayout extends FlowLayout {
    public AttachLayout() {
    }

    public AttachLayout(int hgap, int vgap) {
        super(FlowLayout.LEFT, hgap, vgap);
    }
}
