package com.uc4.be.util;

/**
 * DBG for utility jar class
 *
 */
public abstract class TBG extends DBG {

}
