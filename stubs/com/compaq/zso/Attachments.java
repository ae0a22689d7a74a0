package com.compaq.zso;

import java.awt.Component;

/** Stand-in (skeleton, to be completed). */
public class Attachments implements Cloneable {
    public int topAttachment, leftAttachment, rightAttachment, bottomAttachment;
    public int topOffset, leftOffset, rightOffset, bottomOffset;
    public int topPosition, leftPosition, rightPosition, bottomPosition;
    public Component topComponent, leftComponent, rightComponent, bottomComponent;

    public void clear() {
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
