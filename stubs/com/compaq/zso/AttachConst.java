package com.compaq.zso;

/**
 * Stand-in for outside code that no registry serves, written from its callers: the kinds of
 * attachment a side of a component can have in {@link AttachLayout}.
 */
public interface AttachConst {
    /** The side is free; the component keeps its preferred size on this axis. */
    int ATTACH_NONE = 0;
    /** The side of the container, one gap inside. */
    int ATTACH_CONTAINER = 1;
    /** The facing side of another component, one gap away. */
    int ATTACH_COMPONENT = 3;
    /** The same side of another component. */
    int ATTACH_OPPOSITE_COMPONENT = 4;
    /** A percentage (the position) of the container's width or height. */
    int ATTACH_POSITION = 5;
    /** The side of the container without the gap, only the offset inside. */
    int ATTACH_INSET = 6;
}
