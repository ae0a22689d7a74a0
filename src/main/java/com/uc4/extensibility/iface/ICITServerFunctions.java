package com.uc4.extensibility.iface;

import com.uc4.be.gui.remote.JobValue;
import com.uc4.communication.AEConnection;
import com.uc4.extensibility.types.CapturedJob;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Map;

/**
 * The <code>ICITServerFunctions</code> interface describes the communication with the
 * <code>CITWorker</code>, i.e. it provides the methods that can be used on the
 * server side.
 */
public interface ICITServerFunctions {
	/**
	 * Register a status text visible for the user. Note: only the last status will
	 * be stored and returned.
	 *
	 * @param statusMsg the description of the current status
	 * 
	 */
	void setJobStatusName(String statusMsg) throws CITServerException;
	
	/**
	 * Retrieve the array of JobValues associated with a jobName.  The JobValues
	 * must contain the prompt name, the type and the value.
	 *
	 * @param jobName the job name
	 * @return the array of JobValues.
	 */
	JobValue[] getJobValues(String jobName) throws CITServerException;
	
	/** 
	 * Check if a job exists.
	 *
	 * @param folderName name of the folder
	 * @param jobName name of the job
	 * @param objectType object type of the job to search for
	 * @return True = Job exists, False = Job does not exist
	 */
	boolean doesJobExist(String folderName, String jobName, String objectType) throws CITServerException;

	/**
	 * Submit/request a job in the UC4 Application Manager.
	 *
	 * @param folderName UC4 name of the folders the job resides in
	 * @param jobName UC4 name of the job
	 * @param jobValues Array of the prompt values with name and value set
	 */
	void requestJob(String folderName, String jobName, JobValue[] jobValues)
					throws CITServerException;

	/**
	 * Submit/request a job in the UC4 Application Manager.
	 *
	 * @param folderName UC4 name of the folders the job resides in
	 * @param jobName UC4 name of the job
	 * @param jobValues Array of the prompt values with name and value set
	 * @param timeOutSeconds Time in seconds that the UC4 Application Manager
	 * 						 should wait until the job is finished
	 */
	void requestJob(String folderName, String jobName, JobValue[] jobValues, long timeOutSeconds)
					throws CITServerException;
	/**
	 * Submit/request a job in the UC4 Application Manager.
	 * @param folderName UC4 name of the folders the job resides in
	 * @param jobName UC4 name of the job
	 * @param jobValues Array of the prompt values with name and value set
	 * @param timeOutSeconds Time in seconds that the UC4 Application Manager
	 * 						 should wait until the job is finished
	 * @param waitForChilds Specifies whether the UC4 Application Manager waits on
	 *						job child elements
	 */
	void requestJob(String folderName, String jobName, JobValue[] jobValues, long timeOutSeconds,
					boolean waitForChilds)
					throws CITServerException;
	
	/**
	 * Return a PrintWriter which writes to a certain file. If the file does not exist, a
	 * new empty file is created.
	 * 
	 * @param file pathname of the file to write to
	 * @param charsetName
	 * @return PrintWriter to write to
	 */
	PrintWriter registerOutputFile(String file, String charsetName) throws CITServerException;
	
	/**
	 * Return a PrintWriter which writes to a certain file
	 * 
	 * @param file pathname of the file to write to
	 * @param charsetName
	 * @param append set to true, if you should append additional data to an existing
	 *               file - set to false will delete the old contents of the file
	 * 
	 * @return PrintWriter to write to
	 */
	PrintWriter registerOutputFile(String file, String charsetName, boolean append) throws CITServerException;
	
	/**
	 * Register the application unique run id of the workflowengine, on which the module is running.
	 * For example the run id of workflow, or process etc. 
	 * 
	 * @param runId the global run id
	 */
	void setApplicationRunId(String runId) throws CITServerException;
	
	/**
	 * Register the status of the application specific workflow (engine).
	 * Recommended values are; Running, Completed, Failed, Signalled
	 * 
	 * @param appStatus
	 */
	void setApplicationStatus(String appStatus) throws CITServerException;
	
	/**
	 * Set a consumer variable for connection we are holding locks for, event CITConsumer part of the module 
	 * can perform lock and unlock operations on this
	 * @param name
	 * @param value
	 */
	void setConsumerVariable(String name, String value) throws CITServerException;
	
	/**
	 * Get the connection values of the specified XML name visible on this job level (i.e. it contains the 
	 * inherited connection values from folder and header connections, as well as connectin values that have
	 * been explicitely overwriten
	 * @param xmlName the logical XML name of the connection
	 * @return map containing the connection information
	 */
	Map getConnectionValues(String xmlName) throws CITServerException;
	
	/**
	 * Change the status value of a named Task
	 * @param taskName name of the task in GID or job it is contained
	 * @param statusName new status name
	 * @param checkpoint if true status in DB is immediately updated
	 * @throws CITServerException
	 */
	void setTaskValue(String taskName, String statusName, boolean checkpoint) throws CITServerException;
	
	
	/**
	 * Visualises that the backend system is currently unavailable.  This sets 
	 * the agent's text in the status bar. The agent name is displayed in grey font colour
	 * unless text afterwards is displayed. The agent name is displayed in red font and 
	 * in italics, if the status kind is set to error.
	 * @param agentName the agent name
	 * @param newStatus the status message to be displayed
	 */
	void setBackendSystemUnavailable(String agentName, String newStatus);

	/**
	 * Visualises that the system is available again.
	 */
	void setBackendSystemAvailable();

	/**
	 * Get a com.uc4.communication.AEConnection, i.e.to use the DataBuffer functionalities in AE 
	 */
	AEConnection getAEConnection() throws CITServerException;
	
	/**
	 * Register an extensible framework client object for extended runtime information when set with values
	 * @param cjob the object containing additional runtime information, normally displayed in Job window on GUI 
	 */
	void registerCapturedJob(CapturedJob cjob) throws CITServerException;

	
	/**
	 * Notify the console that a CapturedJob object has been changed from the agent. This allows to refresh Job window
	 * for the job if it is open.
	 * @param cjob the changed object
	 */
	void fireJobChanged(CapturedJob cjob);
	
	/** Resource Aspects Methods **/
	/**
	 * Uploads the file located by the provided URL to the according CIT storage entity. If the according named but typed 
	 * storage entity exists:
	 *  - its type will be checked for compatibility
	 *  - if compatible the entry will just be added to the serialised byte stream containing all entries
	 *  - if not compatible a new version (with increased revision number) of storage entity will be created
	 * @param name The resource name to put.
	 *        Note:
	 *        <ul>
	 *        <li>The given resource name may contain wildcards '?' and '*' which will be replaced using
	 *            macro substitution based on local date and time</li>
	 *        <li>Using the resource name a contek check is performed. It checks if the context provided by the 
	 *            executing CIT component (i.e. job name containing the CIT component) match with the specified context 
	 *            from the resource name. The specified context must be the job name of the job that contains the calling
	 *            CIT component, the execution folder of the calling CIT component, or the unqualified name of the 
	 *            calling CIT component (which can be a CIT connection or a CIT module)</li>
	 *        <li>Name may contain a path part. A SaveOption "AppendFilePathAndName" is automatically set to true if the name
	 *            contains a path part.</li>
	 *        <li>AppendFilePathAndName is forced to true if there is no data to be uploaded,
	 *            i.e. only a file name is provided and AppendFilePathAndName is initialized with 'false'</li>
	 *        </ul>
	 * @param data The URL referencing the data to upload.
	 * @param saveOptions The options for this upload operation.
	 * @throws CITServerException In case of any problems.
	 */
	void putRAResource(ResourceName name, java.net.URL data, SaveOptions saveOptions) throws CITServerException;

	
	/**
	 * Uploads the specified data stream to the according CIT storage entity. If the according named but typed storage entity exists:
	 *  - its type will be checked for compatibility
	 *  - if compatible the entry will just be added to the serialised byte stream containing all entries
	 *  - if not compatible a new version (with increased revision number) of storage entity will be created
	 *  
	 * If the resource name contains a caret (^) uppercase all following letters
	 * If the resource name contains a comma (,) lowercase all following letters
	 * 
	 * @param name The resource name to put.  
	 *        Note:
	 *        <ul>
	 *        <li>Name may contain a path part. A SaveOption "AppendFilePathAndName" is automatically set to true if the name
	 *            contains a path part.</li>
	 *        <li>AppendFilePathAndName is forced to true if there is no data to be uploaded,
	 *            i.e. only a file name is provided and AppendFilePathAndName is initialized with 'false'</li>
	 *        <li>The given resource name may contain wildcards '?' and '*' which will be replaced using
	 *            macro substitution based on local date and time</li>
	 *        <li>Using the resource name a contek check is performed. It checks if the context provided by the 
	 *            executing CIT component (i.e. job name containing the CIT component) match with the specified context 
	 *            from the resource name. The specified context must be the job name of the job that contains the calling
	 *            CIT component, the execution folder of the calling CIT component, or the unqualified name of the 
	 *            calling CIT component (which can be a CIT connection or a CIT module)</li>
	 *        </ul>
	 * @param data The stream of the data to upload.
	 * @param saveOptions The options for this upload operation.
	 * @throws CITServerException In case of any problems.
	 */
	void putRAResource(ResourceName name, java.io.InputStream data, SaveOptions saveOptions) throws CITServerException;


	/**
	 * Retrieves the specified resource from the according CIT storage entity. 
	 *  
	 * 
	 * @param name Name of the resource to get.
	 * @return A reference to a temporary file (to be deleted by the calling application when not needed anymore) 
	 *         containing the data. 
	 * @throws CITServerException In case of any problems, e. g. if there is no resource with the given name.
	 */
	public java.net.URL getRAResource(ResourceName name) throws CITServerException;

    
	/**
	 * Retrieves the specified resource from the according CIT storage entity. 
	 *  
	 * The resource name is provided in a structured way, using the nested following model:
	 *  - Some StoreObject entity: There are two kinds of this entity, "persistent" objects that survive AE restarts and 
	 *    "not persistent" that are lost if the AE is stopped. Persistent or not means not if including maintained
	 *    meta data like tags, the associated owner license and permitions.
	 *  - This StoreObject entity is the container for a set of "data" entry
	 * If the resource name contains a caret (^) uppercase all following letters
	 * If the resource name contains a comma (,) lowercase all following letters
	 * 
	 * @param name Name of the resource to get.
	 * @return A stream containing the data. 
	 * @throws CITServerException In case of any problems, e. g. if there is no resource with the given name.
	 */
	public java.io.InputStream getRAResourceAsStream(ResourceName name) throws CITServerException;

	
	/**
	 * Change the status value of a named Task. Task is within the same folder as where the module containing the
	 * getTaskValue script is running in
	 * The status name must either be the hex value or the IModuleTask status names DONE, RUNNING and so on (see IModuleTask)
	 * @param taskName name of the task in GID or job it is contained
	 * @param hierarchicalNames complete hierarchical list of names within the same folder, with module name first
	 * @throws CITServerException
	 */
	void setTaskValue(String taskName, String[] hierarchicalNames, boolean checkpoint) throws CITServerException;
}
