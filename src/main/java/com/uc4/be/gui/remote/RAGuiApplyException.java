/*
 * Subtype of the unchecked GUI exception that carries at most a message and never a cause.
 */
package com.uc4.be.gui.remote;

public class RAGuiApplyException extends CITGuiException {

    //----- Constructors -----
    public RAGuiApplyException() {
    }

    public RAGuiApplyException(String message) {
        super(message);
    }

}
