package com.uc4.communication;

/**
 * Stand-in for the automation engine's connection, which is not part of this project. It is only
 * a return type here: no engine is connected, so nothing ever creates one.
 */
public class AEConnection {
}
