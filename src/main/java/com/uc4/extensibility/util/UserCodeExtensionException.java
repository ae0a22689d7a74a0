package com.uc4.extensibility.util;

/**
 * All Exceptions from the API implementation will either rethrow the actual
 * Exception if it is a RuntimeException or will wrap the original Exception in
 * a UserCodeExtensionException so that all thrown exceptions from the API
 * implementation are both Logged and runtime.
 */
public class UserCodeExtensionException extends RuntimeException
{

    /**
     * Default constructor.
     */
    public UserCodeExtensionException()
    {
        super();
    }

    /**
     * Constructs the new exception.
     * 
     * @param message
     *            The message for the exception.
     * @param t
     *            The exception that is wrapped by this exception.
     */
    public UserCodeExtensionException(String message, Throwable t)
    {
        // Unchecked, so API methods can wrap checked exceptions without declaring them.
        super(message, t);
    }

    /**
     * Constructs the new exception.
     * 
     * @param message
     *            The message for the exception.
     */
    public UserCodeExtensionException(String message)
    {
        super(message);
    }

    /**
     * Constructs the new exception.
     * 
     * @param t
     *            The exception that is wrapped by this exception.
     */
    public UserCodeExtensionException(Throwable t)
    {
        super(t);
    }
}
