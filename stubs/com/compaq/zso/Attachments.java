package com.compaq.zso;

import java.awt.Component;

/**
 * Stand-in for outside code that no registry serves, written from its callers: how each side of
 * a component is attached in {@link AttachLayout} (kinds in {@link AttachConst}). An offset moves
 * the side further in, away from what it is attached to; a position is a percentage.
 */
public class Attachments implements Cloneable {
    public int topAttachment, leftAttachment, rightAttachment, bottomAttachment;
    public int topOffset, leftOffset, rightOffset, bottomOffset;
    public int topPosition, leftPosition, rightPosition, bottomPosition;
    public Component topComponent, leftComponent, rightComponent, bottomComponent;

    public void clear() {
        topAttachment = leftAttachment = rightAttachment = bottomAttachment = 0;
        topOffset = leftOffset = rightOffset = bottomOffset = 0;
        topPosition = leftPosition = rightPosition = bottomPosition = 0;
        topComponent = leftComponent = rightComponent = bottomComponent = null;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
