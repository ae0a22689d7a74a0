package com.uc4.extensibility.iface;

/**
 * Interface allowing the Container to call back for operations requiring a synchronous answer
 */
public interface ICITContainerCallback {
	/**
	 * Update status of Job 
	 * @param runId unique client identifier
	 * @param status new status
	 */
	void changeJobStatus(Object runId, int status) throws Exception;
}
