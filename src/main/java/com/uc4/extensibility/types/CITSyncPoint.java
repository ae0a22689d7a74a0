/*
 * A component of type SYNCPOINT whose canJobRun returns null for every ID.
 */
package com.uc4.extensibility.types;

public class CITSyncPoint extends CITBase 
{
	    public Object[ ] canJobRun(Object uniqueID) { return null; }

		@Override public String getType() {	return "SYNCPOINT";	}
}
