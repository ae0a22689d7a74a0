package com.uc4.extensibility.types;

import java.util.Map;

/**
 * Called from CITContainer by eventually several separate client processes accessing
 * the backend system. The important issue here is that this does not extend CITAgent,
 * thereby restricting the definitions of module specific methods.
 * 
 * @see com.uc4.extensibility.types.CITAgent
 * @see com.uc4.extensibility.types.CITBase
 * 
 */

public abstract class CITConnection extends CITBase {

	/** Constructor */
    public CITConnection() {
    	super();
    }

	/**
	 * Fixed to CONNECTION. It is called from CITBase's constructor.
	 */
	protected final String getType() {
		return (CONNECTION);
	}

	/**
	 * Used to create a connection of specified type
	 * 
	 * @param connectionDataMap
	 * @return Object connection
	 */
	public Object createConnection(Map connectionDataMap) {
		// The base versions of createConnection and closeConnection throw, so subclasses must
		// override both.
		throw (new RuntimeException("Must be implemented in subclass"));
	}

	/**
	 * Used to close a connection
	 * 
	 * @param conRef
	 * @throws Exception
	 */
	public void closeConnection(Object conRef) throws Exception {
		throw (new RuntimeException("Must be implemented in subclass"));
	}

	/**
	 * Used to check a connection
	 * 
	 * @param conRef
	 * @throws Exception
	 */
	public void checkConnection(Object conRef) throws Exception {
		// The default check accepts every connection.
		return;
	}

	/**
	 * Used to reconnection
	 * 
	 * @param connectionDataMap
	 * @param sleepTime
	 * @param retryCount
	 * @return Object connection
	 * @throws Exception
	 */
	public Object reconnect(Map connectionDataMap, long sleepTime, long retryCount) throws Exception {
		// The default ignores sleepTime and retryCount and makes a single createConnection
		// attempt. getConnection passes reconnectWaitTime / sleepTime as retryCount.
		return(createConnection(connectionDataMap));
	}
}
