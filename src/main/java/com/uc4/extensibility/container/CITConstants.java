/*
 * Integer status codes that a component passes to the container callback.
 */
package com.uc4.extensibility.container;

public interface CITConstants {

//  component status constants
    public static final int CIT_COMPONENT_RUNNING = 1;
    public static final int CIT_COMPONENT_FAILED = 2;
    public static final int CIT_COMPONENT_FINISHED = 3;
}
