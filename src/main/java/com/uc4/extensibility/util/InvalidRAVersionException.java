package com.uc4.extensibility.util;

/**
 * InvalidRAVersionException.
 */
public class InvalidRAVersionException extends Exception
{
    private String frameworkVersion;

    private String requiredFrameworkVersion;

    private String componentName;

    /**
     * Constructor that creates an InvalidRAVersionException object.
     * 
     * @param componentName
     *            the componentName
     * @param frameworkVersion
     *            the frameworkVersion
     * @param requiredFrameworkVersion
     *            the requiredFrameworkVersion
     */
    public InvalidRAVersionException(String componentName, String frameworkVersion, String requiredFrameworkVersion)
    {
        // No message is passed to Exception, so getMessage() returns null. Callers read the three
        // getters instead.
        this.frameworkVersion = frameworkVersion;
        this.requiredFrameworkVersion = requiredFrameworkVersion;
        this.componentName = componentName;
    }

    /**
     * Get the frameworkVersion.
     * 
     * @return frameworkVersion
     */
    public String getFrameworkVersion()
    {
        return frameworkVersion;
    }

    /**
     * Get the requiredFrameworkVersion.
     * 
     * @return requiredFrameworkVersion
     */
    public String getRequiredFrameworkVersion()
    {
        return requiredFrameworkVersion;
    }

    /**
     * Get the componentName.
     * 
     * @return componentName
     */
    public String getComponentName()
    {
        return componentName;
    }
}
