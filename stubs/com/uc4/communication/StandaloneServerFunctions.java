/*
 * The two-argument registerOutputFile truncates the file rather than appending. Any IOException,
 * including an unsupported charset name, is rethrown as CITServerException naming the file.
 */
package com.uc4.communication;

import com.uc4.be.gui.remote.JobValue;
import com.uc4.extensibility.iface.CITServerException;
import com.uc4.extensibility.iface.ICITServerFunctions;
import com.uc4.extensibility.iface.ResourceName;
import com.uc4.extensibility.iface.SaveOptions;
import com.uc4.extensibility.types.CapturedJob;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the automation engine's side of ICITServerFunctions, which is not part of this
 * project: the command-line runner hands it to the job. Output files are really written and
 * status values are printed to stdout; every call that needs the engine throws
 * CITServerException, since no engine is connected.
 */
public class StandaloneServerFunctions implements ICITServerFunctions {

    private static CITServerException noEngine(String call) {
        return new CITServerException(call + ": no engine is connected");
    }

    public PrintWriter registerOutputFile(String file, String charsetName) throws CITServerException {
        return registerOutputFile(file, charsetName, false);
    }

    public PrintWriter registerOutputFile(String file, String charsetName, boolean append) throws CITServerException {
        try {
            return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, append), charsetName));
        } catch (IOException e) {
            throw new CITServerException("registerOutputFile " + file, e);
        }
    }

    public void setJobStatusName(String statusMsg) {
        System.out.println("Job status: " + statusMsg);
    }

    public void setApplicationRunId(String runId) {
        System.out.println("Application run id: " + runId);
    }

    public void setApplicationStatus(String appStatus) {
        System.out.println("Application status: " + appStatus);
    }

    public void setBackendSystemUnavailable(String agentName, String newStatus) {
        System.out.println("Backend system unavailable: " + agentName + ' ' + newStatus);
    }

    public void setBackendSystemAvailable() {
        System.out.println("Backend system available");
    }

    public void registerCapturedJob(CapturedJob cjob) {
        System.out.println("Job registered: " + cjob);
    }

    public void fireJobChanged(CapturedJob cjob) {
        System.out.println("Job changed: " + cjob);
    }

    public JobValue[] getJobValues(String jobName) throws CITServerException {
        throw noEngine("getJobValues");
    }

    public boolean doesJobExist(String folderName, String jobName, String objectType) throws CITServerException {
        throw noEngine("doesJobExist");
    }

    public void requestJob(String folderName, String jobName, JobValue[] jobValues) throws CITServerException {
        throw noEngine("requestJob");
    }

    public void requestJob(String folderName, String jobName, JobValue[] jobValues, long timeOutSeconds)
            throws CITServerException {
        throw noEngine("requestJob");
    }

    public void requestJob(String folderName, String jobName, JobValue[] jobValues, long timeOutSeconds,
            boolean waitForChilds) throws CITServerException {
        throw noEngine("requestJob");
    }

    public void setConsumerVariable(String name, String value) throws CITServerException {
        throw noEngine("setConsumerVariable");
    }

    public Map getConnectionValues(String xmlName) throws CITServerException {
        throw noEngine("getConnectionValues");
    }

    public void setTaskValue(String taskName, String statusName, boolean checkpoint) throws CITServerException {
        throw noEngine("setTaskValue");
    }

    public void setTaskValue(String taskName, String[] hierarchicalNames, boolean checkpoint) throws CITServerException {
        throw noEngine("setTaskValue");
    }

    public AEConnection getAEConnection() throws CITServerException {
        throw noEngine("getAEConnection");
    }

    public void putRAResource(ResourceName name, URL data, SaveOptions saveOptions) throws CITServerException {
        throw noEngine("putRAResource");
    }

    public void putRAResource(ResourceName name, InputStream data, SaveOptions saveOptions) throws CITServerException {
        throw noEngine("putRAResource");
    }

    public URL getRAResource(ResourceName name) throws CITServerException {
        throw noEngine("getRAResource");
    }

    public InputStream getRAResourceAsStream(ResourceName name) throws CITServerException {
        throw noEngine("getRAResourceAsStream");
    }
}
