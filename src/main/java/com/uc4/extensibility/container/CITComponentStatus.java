/*
 * Holds the fields of one request's status, with a getter and setter for each and no checks.
 * Values stay null, or 0 for status and runtime, until they are set. CITContainer.getStatus fills
 * it in.
 */
package com.uc4.extensibility.container;

import java.util.Date;

/**
 * Status of one request in a CITContainer, as CITContainer.getStatus reports it.
 */
public class CITComponentStatus {

    private Object uniqueID;
    private String citComponentName;
    private Date startTime;
    /**
     * Holds whatever setStatus stores; an object that was never set reports 0.
     */
    private int status;
    private String inOperationName;
    private String inCurrentMethod;
    private long runtime;

    public Object getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(Object uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getCitComponentName() {
        return citComponentName;
    }

    public void setCitComponentName(String citComponentName) {
        this.citComponentName = citComponentName;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Keeps the caller's Date object itself, so a later change to that Date also changes the start
     * time seen through getStartTime.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the worker's state (AbstractWorker.getState)
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInOperationName() {
        return inOperationName;
    }

    public void setInOperationName(String inOperationName) {
        this.inOperationName = inOperationName;
    }

    public String getInCurrentMethod() {
        return inCurrentMethod;
    }

    public void setInCurrentMethod(String inCurrentMethod) {
        this.inCurrentMethod = inCurrentMethod;
    }

    /**
     * @return milliseconds since the worker started
     */
    public long getRuntime() {
        return runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }
}
