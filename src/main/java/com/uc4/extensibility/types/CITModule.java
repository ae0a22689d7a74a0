/*
 * Base class for job-running modules. Subclasses implement runJob, which receives the agent, the
 * server functions, the launch data, the parameters and the connections, and they can record a
 * result through setReturnCode.
 */
package com.uc4.extensibility.types;

import com.uc4.extensibility.container.LaunchData;
import com.uc4.extensibility.iface.ICITServerFunctions;
import com.uc4.extensibility.objs.ConnectionsData;

import java.util.Map;

public abstract class CITModule extends CITBase
{
    @Override final protected String getType() { return MODULE; }

    public abstract void runJob(CITAgent agt, ICITServerFunctions connect, LaunchData launchData, Map params, ConnectionsData connectionsData);

    public void killJob() {}  // no-op by default

    /**
     * Logs the message, then ends the job by throwing an unchecked exception that carries it. The
     * flag call has to come first, because nothing after the throw runs.
     */
    public void abortJob(String message)
    {
        doNotPrintStackTraceOnAbort();
        logMsg("Job Aborted: "+message);
        throw new RuntimeException(message);
    }

    /**
     * This stays zero until a subclass sets it.
     */
    private int returnCode;
    public int getReturnCode() { return returnCode;    }
    public void setReturnCode(int returnCode) { this.returnCode = returnCode; }
}
