package com.uc4.extensibility.types;

import com.uc4.be.gui.remote.CITGuiException;
import com.uc4.be.threading.ThreadContext;
import com.uc4.extensibility.container.LaunchData;
import com.uc4.extensibility.iface.ICITServerFunctions;
import com.uc4.extensibility.objs.ConnectionsData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Executes module objects and performs similar tasks as MessageAgent by invoking help
 * methods. This type of plugin can be used for either exec modules that do not require
 * agents configurations, or batch agent type plugins.
 * 
 * @see com.uc4.extensibility.types.CITBase
 * 
 */

public abstract class CITAgent extends CITBase {

	/** Map containing runId and the value is mapped to the class instance the module runs in*/
	public Map citModuleMap = new Hashtable();

	/**
	 * Fixed to AGENT. CITBase's constructor calls this before the fields of this class are set, so
	 * it must not use them.
	 */
	protected final String getType() {
		return (AGENT);
	}

    /** Simple name of object */
    protected String name;
    
    /**
     * Created in the constructor. getValue returns null for an unknown key, and setValue
     * overwrites an existing one.
     */
    private Map valueMap;

    public ICITServerFunctions citServerCom;
    
    /** Simple name of object */
    public final void setName(String name) {
		this.name = name;
	}

    /** Simple name of object */
	public final String getName() {
		return name;
	}
    
    /** Get key value */
	public final Object getValue(String key) {
		return valueMap.get(key);
	}

    /**
     * Set key value
     * @param key
     * @param value
     */
	public final void setValue(String key, Object value) {
		valueMap.put(key, value);
	}


    /**
     * Status of job will be changed only if this attribute is set to true.
     * This attribute will set by the CIT Agent. The CIT Agent will set this
     * attribute to FALSE if the status of the job was changed
     */
    public boolean updateStatusAfterRunAgentJob = true;

    /** Constructor */
    public CITAgent() {
		valueMap = new HashMap();
	}

    /** Called once when job container classloader for agent is created by agent */
    public void agentInitialization(Map agentMapValues) {
	}

    /**
     * Called at connect time to query for version and/or status.
     * @param serverCom
     * @param runId
     * @return Object arr[] of up to 2 elements.  element 0 is "version".  element 1 is
     * status. If you only want one or the other (version OR status) then Object
     * arr[] elements can be null, for the element not set.
     */
    public Object[] getStatus(ICITServerFunctions serverCom, Object runId)
    throws Exception {
		return null;
	}

    /**
     * Anything that you need to do when this agent's process is stopped (i.e. may call shutdown)
     */
    public void agentStopped() {
	}

    /**
     * To be overwritten by an agent
     * @return boolean flag indicating if the agent can be restored
     */
    public boolean isJobContextRestorable() {
		return(false);
	}

    
    /**
     * Stop the agent, i.e. close connections
     * @param serverCom
     */
    public final void stopAgent(ICITServerFunctions serverCom) {
		
    	// The subclass hook runs before the pooled connections are closed, so it can still use
    	// them.
    	agentStopped();
    	
		CITBase base = getCitParent();
		// Iterates this agent's own pools. The login values and delegates are taken from the
		// top-level parent, and each pool is closed through the delegate named by its login's
		// componentName.
		Iterator it = connectionsMap.keySet().iterator();
		
        while (it.hasNext()) {
			String connectionName = (String) it.next();
			List list = (List) connectionsMap.get(connectionName);
			Map lMap = (Map) base.loginMap.get(connectionName);
			String componentName = (String) lMap.get("componentName");
			CITConnection citCon = (CITConnection) base.connectionDelegateMap.get(componentName);

			if (list != null && list.size() != 0) {
				int sz = list.size();

				for (int i = 0; i < sz; i++) {
					Object connection = list.get(i);
					
					try {
						citCon.closeConnection(connection);
					}
					catch (Exception e) {
						// A failure on one connection is logged and the loop continues, so the
						// rest of the pool is still closed.
						errMsg(0, e, "Error closing connection in pool.");

					}

				}

			}

		}

	}
    
    
    
    
	/**
	 * Lists directories and files under given folder
	 * 
	 * @param dirName
	 * @return array of maps describing each entry
	 */
	public Map [] listDirectoriesAndFiles(String dirName)
	{
		File f = new File(dirName);
		// listFiles returns null when dirName is not a readable directory. That case gives an
		// empty array, the same as an empty directory.
		File list[] = f.listFiles();
		if (list == null)
		{
			return(new Map[0]);
		}

		Map rm [] = new Map[list.length];
		for (int i = 0; i < rm.length; i++)
		{
			rm[i] = new HashMap();
			// Each key is the name of the File method whose result it holds.
			rm[i].put("getName", list[i].getName());
			rm[i].put("getAbsolutePath", list[i].getAbsolutePath());
			rm[i].put("isDirectory", new Boolean(list[i].isDirectory()));
		}

		return (rm);

	}    
    
	/**
	 * Retrurn present filesystem directory
	 * 
	 * @return String presnt working direcoty
	 * @throws IOException
	 */
	public final String pwd() throws IOException
    {
        // Canonical path of ".", the process working directory, with relative parts and links
        // resolved.
        File f = new File(".");
        return(f.getCanonicalPath().toString());
    }    
	
    /**
     * @param runId the run id of the executing CIT component
     * @throws Exception
     */
    public void killJob(Object runId) throws Exception {
    	// Only modules currently inside dispatchJob are found here, because dispatchJob removes
    	// its entry when it exits.
    	CITModule m = (CITModule)citModuleMap.get(runId);
    	if(m == null) {
    		throw(new CITGuiException("Module reference for runId " + runId + " is null.  killJob method not executed"));
    	}
    	m.killJob();
    }

    /**
     * Runs the job.
     * @param serverCom the callback javaObj to the container
     * @param writer to write output to
     * @param launchData launch data of the executing CIT component
     * @param prompts map of prompt values
     * @param conData info on connections that the CIT client code will need to
     * connect to its backend system
     * @return the module instance that ran the job
     */
    public Object dispatchJob(ICITServerFunctions serverCom, ILogger writer, LaunchData launchData, Map prompts, ConnectionsData conData) throws com.uc4.extensibility.util.CITComponentKilledException, Exception {
    	CITModule mod = null;
    	
        try {
            // Any failure while setting up the thread context is reported as the component being
            // killed, with line 0 in the message.
            ThreadContext.setValue("CURRENT_METHOD", "dispatchJob");
            ThreadContext.setValue("CIT_COMPONENT", this);
            ThreadContext.setConnectionData(conData);
        }
        catch(Exception ex) {
        	throw(new com.uc4.extensibility.util.CITComponentKilledException("CIT Component killed at line 0"));
        }

        try {
            ThreadContext.setValue("CURRENT_METHOD", "dispatchJob");

    	    if(citModuleMap == null) {

    	        // Created with the agent, and again here only if a caller cleared it. Hashtable is
    	        // synchronized, so concurrent dispatches can add and remove entries.
    	        citModuleMap = new Hashtable();
    	    }
    	
			// The "runType" prompt names the CITModule class. It is loaded and initialized through
			// this agent's class loader and needs a public no-argument constructor.
			Class clazz = Class.forName((String) prompts.get("runType"), true,getClass().getClassLoader());

			mod = (CITModule) clazz.newInstance();
			mod.output = writer;
			mod.citParent = this;
			// From here on, getContextLogger on this thread uses the module's output.
			ThreadContext.setValue("CIT_COMPONENT", mod);
			// Registered before runJob, so killJob can reach the module while it runs.
			citModuleMap.put(launchData.runId, mod);
			mod.runJob(this, serverCom, launchData, prompts, conData);
		}

		catch (Exception e)
		{
			// An interrupt becomes CITComponentKilledException. Any other exception is rethrown
			// unchanged.
			if (e instanceof java.lang.InterruptedException)
			{
				throw (new com.uc4.extensibility.util.CITComponentKilledException("CIT Component killed at line 0"));
			}
			throw e;
		}
		finally
		{
			// Runs on every exit path, so a finished or failed job can no longer be killed by
			// runId.
			citModuleMap.remove(launchData.runId);
		}
		// Reached only on normal completion.
		return (mod);
    }
}
