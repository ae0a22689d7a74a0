/*
 * A checked exception that offers the four standard Exception constructors, each passing its
 * arguments straight to the superclass.
 */
package com.uc4.extensibility.util;

public class CITComponentKilledException extends Exception {

	public CITComponentKilledException() {
		super();
	}

	public CITComponentKilledException(String message, Throwable cause) {
		super(message, cause);
	}

	public CITComponentKilledException(String message) {
		super(message);
	}

	public CITComponentKilledException(Throwable cause) {
		super(cause);
	}

}
