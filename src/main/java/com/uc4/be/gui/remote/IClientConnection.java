package com.uc4.be.gui.remote;

import com.uc4.communication.AEConnection;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Server operations a GUI uses: listing connections, jobs, agents and process flows, reading and
 * creating jobs, tracking unsaved changes, and loading resources. Most calls report failure with
 * CITGuiException.
 */
public interface IClientConnection {

    //----- Constants -----
    
    String CONNECTIONS = "CONN";
    /**
     * Type strings named for connection and variable objects.
     */
    String VARIABLES = "VARA";

    //----- Public Methods -----
    
	/**
	 * Return the connection names of the given client and folder.
	 * @param mandt
	 * @param folder
	 * @return The list of connections
	 * @throws CITGuiException
	 */
	public String[] getConnectionNames(String mandt, String folder) throws CITGuiException;

	/**
	 * Return connection values for given connection name
	 * @param name
	 * @return values
	 * @throws CITGuiException
	 */
	public Map    getConnectionValues(String name) throws CITGuiException;
	
	
	/**
	 * Return the job names in that folder that have the given type.
	 * 
	 * @param mandt a valid client
	 * @param folder a valid and existing folder path
	 * @param objectType an object type
	 * 
	 * @return The list of jobs
	 * @throws CITGuiException 
	 */
	public String[] getJobNames(String mandt, String folder, String objectType) throws CITGuiException;
	
	/**
	 * Return a list of agent names.
	 * 
	 * @param objectType
	 * @return list of agents
	 * @throws CITGuiException 
	 */
	public String[] getAgentNames(String objectType) throws CITGuiException;

	/**
	 * Ask server for the process flows that contain the given job.
	 * 
	 * @param jobName
	 * @return the process flow names
	 * @throws CITGuiException 
	 */
	public String[] getProcessFlowNames(String jobName) throws CITGuiException;

	/**
	 * Return job data of the given object
	 * 
	 * @param objectName
	 *            full qualified object name
	 * @return name value pair of job data
	 * @throws CITGuiException
	 */
	public JobValue[] getJobData(String objectName) throws CITGuiException;
	
	/**
	 * Persist local job data as a job to the server.
	 * 
	 * @param mandt the mandt to create the jobs for
	 * @param openMode The mode to be given to the server
	 * @param values The JobValues to save
	 * @throws CITGuiException
	 */
	public void createJob(String mandt, String openMode, JobValue[] values) throws CITGuiException;

	/**
	 * Notify RA client of unsaved changes
	 * 
	 * @param hasChanges
	 */
	public void setChanged(boolean hasChanges) throws CITGuiException;

	/**
	 * Check if RA client has unsaved changes
	 * 
	 */
	public boolean isChanged() throws CITGuiException;

	/**
	 * Ask server for a list of specified object names
	 * 
	 * @param clientOrUser
	 * @param objectType
	 * @return array of requested object names
	 */
	public String[] getObjectNames(String clientOrUser, String objectType);

	/**
	 * Gives direct access to the AEConnection behind this interface.
	 */
	public AEConnection getAEConnection() throws CITGuiException;

	/**
	 * Unlike most methods here, this one declares no CITGuiException.
	 */
	public boolean isAgentUp();

	/**
	 * Loads a resource by file name as a stream; getRAResource gives the same resource as a URL.
	 * Both may throw CITGuiException.
	 */
	public InputStream getRAResourceAsStream(String file) throws CITGuiException;
	
	public URL getRAResource(String file) throws CITGuiException;

}
