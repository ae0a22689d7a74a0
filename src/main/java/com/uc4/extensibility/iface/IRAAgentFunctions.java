package com.uc4.extensibility.iface;

/**
 * Additional methods for some of the RA agents
  */
public interface IRAAgentFunctions 
{
	/**
     * Add information for a restore operation, if source of restart is job,
     * then key and value are visible in the jobValues Array with the hard coded key
     * '$Restart.key$'
     * @param key
     * @param value
     */
	void setRestoreInfo(String key, String value);

	/**
	 * Get the agent specific restore information for the given key
     * 
	 */
	String getRestoreInfo(String key);
}
