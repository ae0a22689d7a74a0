/*
 * Checked exception declared by the server-side functions; each of its four constructors passes
 * the message and cause straight to Exception.
 */
package com.uc4.extensibility.iface;

public class CITServerException extends Exception {

	public CITServerException() {
		super();
	}

	public CITServerException(String message) {
		super(message);
	}

	public CITServerException(Throwable cause) {
		super(cause);
	}

	public CITServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
