package com.uc4.extensibility.container;

import com.uc4.extensibility.iface.IRAAgentFunctions;

import java.io.Serializable;

/**
 * Data that will be passed into the CIT
 */
public class LaunchData implements Serializable {
    /**
     * The UID is fixed, so compatibility of serialized instances must be kept by hand when fields
     * change.
     */
    static final long serialVersionUID=-1;

    /**
     * The six identifying fields are final and set once by the constructors. agentFunctions, user
     * and password stay assignable afterwards.
     */
    public final String jobName;
    

    /** name of the agent */
    public final String agentName;
    
    /** run id */
    public final Number runId;
    
    /** output directory */
    public final String outputDirectory;
    
    /** name of the job that submitted */
    public final String requestorName;
    
    /** name id of the job that submitted */
    public final String parentId;
    

    
    /**
     * Useful functions of the agent are available
     */
    public IRAAgentFunctions agentFunctions;

    
    public String user;
    /**
     * The array passed to the constructor is stored as is, not copied, so later changes by the
     * caller show up here.
     */
    public char[] password;

    /**
     * agentFunctions, user and password stay null
     */
    public LaunchData(String jobName, String agentName, Number runId, String outputDirectory,
			String requestorName, String parentId) {
		this.jobName=jobName;		
		this.agentName=agentName;
		this.runId=runId;
		this.outputDirectory=outputDirectory;		
		this.requestorName=requestorName;
		this.parentId=parentId;
	}

    /**
     * user and password stay null
     */
    public LaunchData(String jobName, String agentName, Number runId, String outputDirectory,
			String requestorName, String parentId, IRAAgentFunctions agentFunctions) {
		this.jobName=jobName;		
		this.agentName=agentName;
		this.runId=runId;
		this.outputDirectory=outputDirectory;		
		this.requestorName=requestorName;
		this.parentId=parentId;
		this.agentFunctions=agentFunctions;
	}

	public LaunchData(String jobName, String agentName, Number runId,
			String outputDirectory, String requestorName, String parentId,
			IRAAgentFunctions agentFunctions, String user, char[] password) {
		// Sets the six identifying fields and agentFunctions first, then adds the credentials.
		this(jobName,agentName,runId,outputDirectory,requestorName,parentId,agentFunctions);
		this.user=user;
		this.password=password;
	}    
    
}
