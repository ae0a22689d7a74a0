package com.uc4.extensibility.iface;

/**
 * Options for saving a resource with ICITServerFunctions.putRAResource.
 */
public class SaveOptions
{
}
