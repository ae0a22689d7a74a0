package com.uc4.extensibility.iface;

import com.uc4.be.gui.remote.JobValue;

/**
 * Interface that published the methods that can be used to directly access the JOB database through 
 * the Java Management Beans (JMX) interface. This interface is NOT delete save, i.e. if a delete of a job is performed
 * in the CMA, all attempst to use the ICITContentUpdate interface will fail for that job.
 */

public interface ICITContentUpdate {
	
	/**
	 * Open the interface and connect to the CMA. This method makes JMX calls in the background so it can block for undefined 
	 * amounts of time depending on the JMX bulkloading.
	 * @throws Exception thrown if communication to CMA over JMX does not succeed
	 */
	public void open() throws Exception;
	
	/**
	 * Close an opened interface
	 */
	public void close();
	
	/**
	 * Get list of all jobs that have the specified agent name as execution agent. The full qualified name of the
	 * jobs will be returned. The agentName should not contain the syntax &lt;agenttyp&gt;: or &lt;/agenttyp&gt;:
	 * @param agentName the agent name
	 * @return array containing all job names that have the specified agent as agent name
	 * @throws Exception
     */
	public String []getJobsByAgent(String agentName) throws Exception;

	/**
	 * Get the JobValue objects for all prompts of the specified job. 
     * @param jobName
     * @return array containing all JoBValues objects
     * @throws Exception
     */
	public JobValue []getJobData(String jobName) throws Exception;

	/**
	 * Change the values of prompts for the specified job. The jobName has to be a qualified name. 
     * To change a prompt value the name of the job does not have to be set.
     * If the name of the job and agent has to be changed at the same time,
     * that name changes have to be the first two entries of the JobValue array.
     * Changes to names completely refresh the job object, i.e. after such a change
     * new JobValue objects have to be requested without fetching to get the 
     * current states of both name and prompts.<br>
     *  
     * <br>
     * The following snipped shows how to change the agent of a job. That
     * requires the change of the agent type AND the agent name<br>
     * <br>
     * <code>
     *   public void test() throws Exception<br>
     *	 {<br>
     *	     ICITContentUpdate upd = new CITContentUpdate();<br>
     *	     upd.open();<br>
     * <br>  
     *       JobValue []jv = new JobValue[2];<br>
     *	     jv[0] = new JobValue("AgentType", "1", "UNX");<br>
     *       jv[1] = new JobValue("ExecutionAgent", null, "/jem/uc4UNX");<br>
     *      upd.updateJob("myJob", jv);<br>
     *   }<br>
     * </code><br>
     * 
     * <br>
     * 
     * 
     * @param jobName qualified job name
     * @param jobData changed job data (see doc here for details)
     * @throws Exception
     */
	void updateJob(String jobName, JobValue []jobData) throws Exception;
}
