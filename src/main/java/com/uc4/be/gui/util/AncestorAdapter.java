package com.uc4.be.gui.util;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * An AncestorListener with empty methods; override the ones needed.
 */
public abstract class AncestorAdapter implements AncestorListener {

    public void ancestorAdded(AncestorEvent event) {
    }

    public void ancestorRemoved(AncestorEvent event) {
    }

    public void ancestorMoved(AncestorEvent event) {
    }
}
