/*
 * Mutable holder for one job: its runnable, class loader, log writer and debug settings. The
 * worker and runThread fields stay unset until a worker picks the job up.
 */
package com.uc4.extensibility.container;

import com.uc4.be.threading.AbstractWorker;
import com.uc4.extensibility.types.ILogger;
import com.uc4.extensibility.util.ExtensibleFrameworkClassLoader;

public class CITRequest {


    public Object objectInstance;
    public Object uniqueID;
    public ExtensibleFrameworkClassLoader classLoader;
    public ILogger writer;
    public Runnable runnable;
    public Thread runThread;
    public String citComponentName;
    public boolean killedByUser;
    public AbstractWorker worker;
    public Integer debugLevel;
    public Boolean debugOn;
    public CITContainer container;
}
