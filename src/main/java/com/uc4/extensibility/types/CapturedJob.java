/*
 * Holds the tracked state of one job. The name is fixed at construction; the start and end times,
 * return code, status, run ID, application-side ID and status, and attached logger can all change.
 * A new instance starts out WAITING, with an empty application job ID and its start time set to
 * the moment of construction. The end time, application status and logger stay null until they are
 * set.
 */
package com.uc4.extensibility.types;

import java.util.Calendar;

public class CapturedJob
{
    public static enum Status { WAITING, RUNNING, ENDED_OK, ENDED_ERROR, VANISHED }
   
    /**
     * Names longer than 200 characters are rejected. A null name throws NullPointerException at
     * the length check.
     */
    public CapturedJob(String name)
    {
        if (name.length() > 200)
            throw new IllegalArgumentException("Job name too long (200):" + name.length() );
        this.name = name;
        this.applicationJobId = "";
        this.startTime = Calendar.getInstance();
        this.status = Status.WAITING;
    }
    
    private final String      name;
	
    private ILogger output;
    
    public ILogger getOutput() { return output;	}
	public void    setOutput(ILogger output) { this.output = output; }
	
    private String applicationJobId;
    
    private Calendar startTime;
    private Calendar endTime;
    
    /**
     * This stays zero until set, as does runID.
     */
    private int returnCode;
    
    private Status status;

    public String getName()                        { return this.name;                }
  	
    public String getApplicationJobId()                      { return this.applicationJobId;    }
    public void   setApplicationJobId(String applicationJobId){ this.applicationJobId = applicationJobId;  }

    public Calendar getStartTime()                  { return this.startTime;         }
    public Calendar getEndTime()                    { return this.endTime;           }
    public void     setStartTime(Calendar startTime){ this.startTime = startTime;     }
    public void     setEndTime(Calendar endTime)    { this.endTime = endTime;         }

    public int  getReturnCode()                  { return this.returnCode;         }
    public void setReturnCode(int returnCode){ this.returnCode = returnCode;         }
    
    public Status getStatus()
    {
        return status;
    }

    /**
     * Null is refused, so getStatus never returns null.
     */
    public void setStatus(Status status)
    {
        if (status == null)
        {
            throw new IllegalArgumentException("Invalid captured status value: null");
        }
        this.status = status;
    }

    private String applicationStatus;
    public void   setApplicationStatus(String applicationStatus) { this.applicationStatus = applicationStatus;}
    public String getApplicationStatus()                         { return this.applicationStatus;             }
	private int runID;
	public int getRunID() {
		return runID;
	}
	public void setRunID(int runID) {
		this.runID = runID;
	}
}
