package com.uc4.extensibility.types;

import com.uc4.be.gui.remote.JobValue;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.extensibility.iface.ICITServerFunctions;
import com.uc4.extensibility.util.ExtensibleFrameworkClassLoader;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.bsf.BSFManager;

/**
 * This class provides the base methods used for logging and connections.
 */
public abstract class CITBase {

    /**
     * Set once from getType() in the constructor. Subclasses return a constant because their own
     * fields are not yet initialized at that point.
     */
    final public String type;

    /** Constant for AGENT type for plugin. Refer to getType() */
	public final static String AGENT = "AGENT";

    /** Constant for CONNECTION type for plugin. Refer to getType() */
	public final static String CONNECTION = "CONNECTION";

    /** Constant for MODULE type for plugin. Refer to getType() */
	public final static String MODULE = "MODULE";

    /** Constant for EXAMPLE type for plugin. Refer to getType() */
	public final static String EXAMPLE = "EXAMPLE";

    /** List of valid components types, in alphabetical order */
    public static final String types[] = {AGENT, CONNECTION, EXAMPLE, MODULE};

    private boolean printStackTraceOnAbort = true;
    volatile public ILogger output;
    /** Reference to CITContainer */
    public CITBase citParent;

    /**
     * Keyed by component script name, with CITConnection delegates as values. The pool methods
     * read only the top-level parent's map.
     */
    Map connectionDelegateMap = new HashMap();

    /**
     * Holds connections flagged by setConnectionBad. returnConnection drops them instead of
     * pooling them.
     */
    protected Vector badConnections;

    /**
     * Maps each connection name to its list of idle connections. The pool methods use only the
     * top-level parent's map.
     */
    protected Map connectionsMap = new HashMap();

    /**
     * Maps each checked-out connection, keyed by class string plus hashCode, to the ConnectionInfo
     * of the pool it came from.
     */
    protected Map connectionToNameMap = new HashMap();

    //map used to reconnect when network connection problem occurs
    protected Map loginMap = new Hashtable();

    Map environmentMap;

    Map bsfRunMap = new HashMap();

    public void setEnvironmentMap(Map envMap)
    {
    	environmentMap = envMap;
    }

    /**
     * Records which pool a checked-out connection came from. returnConnection compares
     * connectionListCache by identity to tell whether that pool was replaced meanwhile.
     */
    protected static class ConnectionInfo{
        String name;
        List connectionListCache;
    }

    /**
     * Constructor
     */
    public CITBase() {
        // This is a virtual call during construction, so the subclass's getType runs before the
        // subclass fields are set.
        type = getType();
        badConnections = new Vector();
   }

    /**
     * Get the type of the component.
     * @return the type of the component
     */
    abstract protected String getType();

    /**
     * Log a message at level 0 in format more suitable for end user.
     *
     * @param message the message text
     */
    public final void logMsg(String message) {
		ILogger logger = getContextLogger();
		logger.logMsg(message);
	}

    /**
     * Log a message at various levels
     * @param level the event level at which to log
     * @param message the message text
     */
    public final void dbgMsg(Object obj, int level, String message) {
		ILogger logger = getContextLogger();
		// Logs only when DEBUG_ON is true and level is at most DEBUG_LEVEL for this thread. With
		// DEBUG_LEVEL 3, a level 4 message is dropped, and a missing DEBUG_LEVEL drops everything.
		Integer debugLevel = (Integer)ThreadContext.getValue("DEBUG_LEVEL");
		Boolean debugOn = (Boolean)ThreadContext.getValue("DEBUG_ON");

		if(logger != null && debugOn != null && debugOn.booleanValue() == true) {
			if(debugLevel != null && level <= debugLevel.intValue()) {
				logger.dbgMsg(obj, Level.ALL.intValue(), message);
			}
		}
	}

    /**
     * Variation of errMsg method that formats the exception.  Since
     * FindBugs does not support varargs methods, we have the following
     * methods.
     * @param errno the id to appear in the log message
     * @param e
     */
    public final void errMsg(int errno, Throwable e) {
		errMsg(errno, e, null);
	}

    /**
     * Log a message for an error.  No string formatting is done. This allows the
     * error message to be output to the operator as well as to the log.  If an
     * exception is not present, the error will get republished to the other
     * side of the plugin (the listener)
     *
     * @param errno the id to appear in the log message
     * @param e the <Code>Throwable</Code> object
     * @param detail information on the error condition
     */
    public final void errMsg(int errno, Throwable e, String detail) {
		ILogger logger = getContextLogger();
		logger.errMsg(errno, e, ErrorMsg.getDetail(detail, e));
	}

    /**
     * Variation of error message method that takes String type reference rather
     * than int.
     *
     * @param msg String type reference
	 * @param e the <Code>Throwable</Code> object
     */
    public final void errMsg(String msg, Throwable e, String detail) {
		ILogger logger = getContextLogger();
		logger.errMsg(msg, e, ErrorMsg.getDetail(detail, e));
	}

    /**
     * Clear the pooled connections of the named connection
     * @param connectionValues
     */
    public final void clearConnectionList(Map connectionValues) {
		CITBase base = getCitParent();
		String name = (String)connectionValues.get("CONNECTION_NAME");

		// Locks the same top-level parent as getConnection and returnConnection. The idle
		// connections are discarded without being closed.
		synchronized (base) {
			List connectionList = (List) base.connectionsMap.get(name);
			if (connectionList != null) {
				connectionList.clear();
			}
		}
	}

    /**
     * Retreive an existent connection or make a new connection
     * @param connectionValues
     * @return the connection
     */
    public final Object getConnection(Map connectionValues)
    throws Exception
    {
		return (getConnection(connectionValues, null, null, 0L));
	}

    /**
     * Retreive an existent connection or make a new connection
     * @param connectionValues
     * @param agent the agent
     * @param serverCom the ComServer
     * @param reconnectWaitTime the reconnectWaitTime
     * @return the connection
     */
    public final Object getConnection(Map connectionValues, CITAgent agent,
									  ICITServerFunctions serverCom, long reconnectWaitTime)
    throws Exception {
		// The counter is reset on this thread at every call.
		ThreadContext.setValue("RECONNECT_COUNT", new Integer(0));
		CITBase base = getCitParent();
		String name = (String)connectionValues.get("CONNECTION_NAME");

		// Every pool change synchronizes on the top-level parent, so remove(0) below cannot hand
		// one connection to two threads.
		synchronized (base) {
			dbgMsg(this, 4, "getConnection: " + name);
			base.output.dbgMsg(this, 4, "getConnection: " + name);

			List connectionList = (List) base.connectionsMap.get(name);
			// cachedMap holds the connectionValues from the last time this name created a
			// connection.
			Map cachedMap = (Map) base.loginMap.get(name);


			// If the login values changed, the idle connections are closed through the previous
			// componentName's delegate, ignoring errors. The pool is then dropped and a new list
			// is created below.
			if (cachedMap != null && !cachedMap.equals(connectionValues)) {
				dbgMsg(this, 4, "getConnection: changed, flush pool " + name);
				base.output.dbgMsg(this, 4, "getConnection: changed, flush pool " + name);

				CITConnection citCon = (CITConnection) base.connectionDelegateMap.get(cachedMap.get("componentName"));

				if (connectionList != null) {
					int sz = connectionList.size();

					for (int i = 0; i < sz; i++) {
						try {
							citCon.closeConnection(connectionList.get(i));
						}
						catch (Exception e) {
							// ignore
						}
					}
				}

				// Connections still checked out keep the old list in their ConnectionInfo, so
				// returnConnection will not put them into the new pool.
				connectionList = null;
			}

			Object connection = null;

			// The oldest idle connection is reused first, because returns are appended at the end.
			if (connectionList != null && connectionList.size() != 0) {
				//returns first item in list of connections for thread, and removes it
				//so another thread cannot grab it
				connection = connectionList.remove(0);
				dbgMsg(this, 4, "getConnection: from pool " + connectionList.size() + ' ' + name + ' ' + connection);
				base.output.dbgMsg(this, 4, "getConnection: from pool " + connectionList.size() + ' ' + name + ' ' + connection);
			}

            else {

			    if (connectionList == null) {
				    connectionList = new Vector();
				    base.connectionsMap.put(name, connectionList);
			    }
                //this loginMap map is used for connections that need to be reestablished
			    base.loginMap.put(name, connectionValues);

			    try {
                    // The connection is created while the parent lock is held, so other pool calls
                    // wait until it is done.
                    connection = base.initConnection(name, connectionValues);
				    dbgMsg(this, 4, "getConnection: new " + name + ' ' + connection);
				    base.output.dbgMsg(this, 4, "getConnection: new " + name + ' ' + connection);
			    }
			    catch (SQLException e) {

                    // Only SQLException is retried, and only when reconnectWaitTime is positive.
                    // Other exceptions propagate.
                    if(reconnectWaitTime <= 0) {
    				    throw e;
                    }
                    else {
    					if(serverCom != null) {
    						// SQLException because we lost the connection
    				        serverCom.setBackendSystemUnavailable(agent.getName(), "getConnection () failed");
    					}

    					// A fixed 10 second pause comes before the reconnect attempts. Waiting on the
    					// parent frees its lock meanwhile, so other pool calls go on.
    					base.wait(10 * 1000);

                        base.logMsg(new StringBuilder().append(getClass().getSimpleName() ).append('.').append("getConnection: retry,").append(" SQLState ").append(e.getSQLState()).append(" errorCode ").append(e.getErrorCode()).append(' ').append(e.getMessage()).toString());

                        // The sleep between attempts defaults to 30 seconds, and RECONNECT_SLEEP
                        // in the thread context overrides it. It must be positive because it
                        // divides reconnectWaitTime. For example 300 / 30 gives 10 retries, and
                        // any wait below the sleep gives 0.
                        long sleep = 30; //in second

                        if (ThreadContext.getValue("RECONNECT_SLEEP") != null) {
                            sleep = new Long(ThreadContext.getValue("RECONNECT_SLEEP").toString()).longValue();
                        }

                        //connection may be compromised and we need to attempt to re-establish

                        CITConnection citConn = getCITConnection(connectionValues);

                        // The reconnected object is returned and tracked like a new connection; it
                        // does not come from the pool list.
                        connection = citConn.reconnect(connectionValues, sleep, reconnectWaitTime / sleep);

    					if(serverCom != null) {
    				        serverCom.setBackendSystemAvailable();
    					}
                    }
			    }

            }

			ConnectionInfo info = new ConnectionInfo();
			info.name = name;
			info.connectionListCache = connectionList;
			// Example key: class MyConn with hashCode 4711 gives "class MyConn4711".
			base.connectionToNameMap.put(connection.getClass().toString() + connection.hashCode(), info);
			return (connection);
		}
	}

    /**
     * Remove idle connections if the number of pooled connections is larger than the minPoolSize
     * The oldest connections will be removed first.
     * @param connectionValues connection properties
     * @param minPoolSize minPoolSize
     */
	public final void flushConnections(Map connectionValues, int minPoolSize) {
		CITBase base = getCitParent();
		String name = (String)connectionValues.get("CONNECTION_NAME");

		synchronized (base) {
			List connectionList = (List) base.connectionsMap.get(name);

			if (connectionList == null) {
				dbgMsg(this, 4, "flushConnections: null connectionList" + name);
				return;
			}

			dbgMsg(this, 4, "flushConnections: " + name + " poolSize/minSize " + connectionList.size() + '/' + minPoolSize);

			// Removes from the head, the oldest idle entries, until minPoolSize remain. Zero or a
			// negative value empties the pool.
			while (connectionList.size() > minPoolSize) {
				//returns first item in list of connections for thread, and removes it
				//so another thread cannot grab it
				Object obj = connectionList.remove(0);

				try {
					// JDBC connections are closed directly and others through closeConnection.
					// Errors are logged under id 9999 and the loop goes on.
					if (obj instanceof java.sql.Connection) {
						((java.sql.Connection) obj).close();
					}
					else {
						getCITConnection(connectionValues).closeConnection(obj);
					}
				}
				catch (Exception e) {
					errMsg(Errno.INTERNAL, e);
				}

				dbgMsg(this, 4, "flushConnections: " + obj);
			}

			dbgMsg(this, 4, "flushConnections: done " + name + " poolSize " + connectionList.size());
		}
	}

    /**
     * Performs error checking for a connection and returns a CITConnection object representing
     * the current connection modules.  Only connection modules can contain objects.
     * @param connectionValues a set of key/value pairs representing build values
     * @return CITConnection type.  It will be of the type specified by the connection module
     * @throws Exception if errors
     */
    public final CITConnection getCITConnection(Map connectionValues)
    throws Exception {
        CITBase base = getCitParent();
        // The delegate is chosen by the "componentName" value. A missing delegate throws a
        // RuntimeException.
        CITConnection citCon = (CITConnection) base.connectionDelegateMap.get(connectionValues.get("componentName"));

        if (citCon == null) {
            throw(new RuntimeException("CITConnection delegate for type " + connectionValues.get("componentName") + " is does not exist"));
        }

        return(citCon);
    }

    /**
     * @param name the name
     * @param connectionValues
     * @return the new connection
     */
    protected final Object initConnection(String name, Map connectionValues)
    	throws Exception {
		CITConnection citCon = getCITConnection(connectionValues);

			Object connection = citCon.createConnection(connectionValues);
			return(connection);

	}

    /**
     * Set a connection bad
     * @param connection
     */
    public final void setConnectionBad(Object connection) {
        dbgMsg(this, 4, "setConnectionBad: " + connection);

        CITBase base = getCitParent();

        // Marked on the top-level parent, so a returnConnection from any component drops it. The
        // connection is not closed here.
        base.badConnections.add(connection);
	}

    /**
     * Return a connection to the pool
     * @param connection
     * @throws Exception
     */
    public final void returnConnection(Object connection)
    throws Exception {
		CITBase base = getCitParent();

		// A closed JDBC connection is simply not pooled.
		if (connection instanceof java.sql.Connection) {
			java.sql.Connection jcon = (java.sql.Connection) connection;

			if (jcon.isClosed()) {
				dbgMsg(this, 4, "returnConnection:, was closed " + connection);
				base.output.dbgMsg(this, 4, "returnConnection:, was closed " + connection);
				return;
			}
		}

		// Removing the mark means it applies to a single return only.
		if (base.badConnections.contains(connection)) {
			dbgMsg(this, 4, "returnConnection:, was bad " + connection);
			base.output.dbgMsg(this, 4, "returnConnection:, was bad " + connection);
			base.badConnections.remove(connection);
			return;
		}


		synchronized (base) {
			// Takes the record made by getConnection. The connection must have been obtained
			// through getConnection.
			ConnectionInfo info = (ConnectionInfo) base.connectionToNameMap.remove(connection.getClass().toString() + connection.hashCode());
			List connectionList = (List) base.connectionsMap.get(info.name);

			// Identity test. If the pool was replaced, a JDBC connection is closed, and any other
			// kind is neither pooled nor closed.
			if (connectionList == info.connectionListCache) {
				connectionList.add(connection);
				dbgMsg(this, 4, "returnConnection:, pool size " + connectionList.size() + ' ' + connection);
				base.output.dbgMsg(this, 4, "returnConnection:, pool size " + connectionList.size() + ' ' + connection);
			}
			else if (connection instanceof java.sql.Connection) {
				//the pool was replaced meanwhile, so a plain java.sql.Connection is closed instead
				dbgMsg(this, 4, "returnConnection:, no connectionList " + connection);
				base.output.dbgMsg(this, 4, "returnConnection:, no connectionList " + connection);
				((java.sql.Connection) connection).close();
			}
    	}


    }

    /**
     * Close the given connection
     * @param connection
     * @throws Exception
     */
    public void closeConnection(Object connection)
    throws Exception {
        dbgMsg(this, 4, "closeConnection " + connection);

        CITBase base = getCitParent();
        ConnectionInfo info = (ConnectionInfo) base.connectionToNameMap.remove(connection.getClass().toString() + connection.hashCode());
        CITConnection citCon = (CITConnection) base.connectionDelegateMap.get(((Map) base.loginMap.get(info.name)).get("componentName"));

        if(citCon != null) {
        	citCon.closeConnection(connection);
        }
    }

    /**
     * Make groovy CITConnection objects for all connections.
     * @param loaders class loaders of the connection scripts
     * @throws Exception
     */
    public final void setConnectionDelegates(List loaders) throws Exception {

        // Each loader's Groovy source is evaluated with BSF, with an empty map as "envMap". The
        // result is stored under scriptName and later cast to CITConnection, so the script must
        // evaluate to one.
        for (int i = 0 ; i < loaders.size() ; i++) {

            ExtensibleFrameworkClassLoader l = (ExtensibleFrameworkClassLoader)loaders.get(i);
            BSFManager manager = new BSFManager();
            manager.declareBean("envMap", new HashMap(), Map.class);
            manager.setClassLoader(l);
            ThreadContext.setValue("class_loader", l);
            Object object = manager.eval("groovy", l.getGroovyScriptObj().scriptName + ".groovy", 0, 0, l.getGroovySource());
            connectionDelegateMap.put(l.getGroovyScriptObj().scriptName, object);
        }
    }

    /**
     * Set the map containing groovy delegates to handle connections
     * @param connectionDelegateMap must contain CIT connections
     */
    public final void setConnectionDelegateMap(Map<String,CITConnection> connectionDelegateMap) {
        // Replaces the whole map rather than merging into it.
        this.connectionDelegateMap = connectionDelegateMap;
    }

    /**
     * Traverse parent chain to find CITContainer to use for accessing connections
     * @return parent of highest level of type CITContainer
     */
    public final CITBase getCitParent() {
        CITBase cb = this;

        // Follows citParent to the root. A component without a parent is its own root.
        while (true) {
            if (cb.citParent != null) {
                cb = cb.citParent;
            } else {
                break;
            }
        }

        return(cb);
    }

    /**
     * Search the JobValue array for the JobValue with the specified name
     * @param xmlName name of the field to search for
     * @param jobValues array of the JobValues
     * @return the JobValue of the searched field
     */
    public final static JobValue getJobValue(String xmlName, JobValue[] jobValues)
    {
        // Null arguments give null. The first element with a matching name wins.
        if (jobValues == null || xmlName == null)
        {
            return(null);
        }
        for (int i = 0; i < jobValues.length; i++)
        {
            if (xmlName.equals(jobValues[i].getXmlName()))
            {
                return(jobValues[i]);
            }
        }
        return(null);
    }

    /**
     * Set the value of the JobValue element with the specified name
     * @param xmlName
     * @param newValue
     * @param jobValues
     */
    final public static void setJobValue(String xmlName, String newValue, JobValue[] jobValues)
    {
        if (jobValues == null || xmlName == null)
        {
            return;
        }
        // Unlike getJobValue, every element with a matching name is updated.
        for (int i = 0; i < jobValues.length; i++)
        {
            if (xmlName.equals(jobValues[i].getXmlName()))
            {
                jobValues[i].setValue(newValue);
            }
        }
    }

    /** Method is used internally to convert plugin test code to work with the contain/wrapper based class model */
    final public ILogger getContextLogger() {
        ILogger logger = null;

        // The component bound to the thread takes precedence. After that, a connection uses its
        // parent's output, and anything else uses its own.
        CITBase citComponent = (CITBase) ThreadContext.getValue("CIT_COMPONENT");

        if(citComponent != null) {
            logger = citComponent.output;
        }
        else if(this instanceof CITConnection) {
            logger = citParent.output;
        }
        else {
            logger = output;
        }

        return(logger);
    }

    /** Method is used internally to convert plugin test code to work with the contain/wrapper based class model */
    final public boolean isDbgOn() {
        Boolean debugOn = (Boolean) ThreadContext.getValue("DEBUG_ON");
        // A missing DEBUG_ON counts as off.
        boolean dbgOn = (debugOn == null) ? false : debugOn.booleanValue();
        return(dbgOn);
    }

    /**
     * By default, exception stack traces cause modules to output errors, in some
     * cases (e.g. module uses fake exception for messeage passing) prefer to not
     * have additional error output.  This allows for such a specific exception
     * handling case.
     */
    public final void doNotPrintStackTraceOnAbort() {
        ThreadContext.setValue("PRINT_STACK_TRACE_ON_ABORT", true);
    }
}
