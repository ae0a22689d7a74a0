package com.uc4.extensibility.container;

import com.uc4.be.threading.AbstractWorker;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.threading.ThreadPool;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.InvokeUtil;
import com.uc4.extensibility.iface.ICITContainerCallback;
import com.uc4.extensibility.types.CITBase;
import com.uc4.extensibility.util.Context;
import com.uc4.extensibility.util.ExtensibleFrameworkClassLoader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

/**
 * Runs CIT component requests on a pool of CITWorker threads and may also wrap one Groovy
 * singleton object created from an ExtensibleFrameworkClassLoader.
 */
public class CITContainer {

//  worker thread pool
    private ThreadPool workerThreadPool;

//  Map of uniqueIDs mapped to Request Objects
    private Map uniqueIDToRequestMap;

//  hold ref of callbackIF
    private ICITContainerCallback callbackIF;

//  map of CITs/ClassLoaders
    private Map citClassLoaderMap;

//  hold ref of context
    private Context context;

//    callback singleton object
    private Object singletonObject;

//    handle to wrapped classLoader
    private ExtensibleFrameworkClassLoader singletonLoader;

//    true if container is stopped
    private boolean containerStopped = false;

    private byte []jarData;

//    number of threads currently busy running jobs
    int busyWorkerCount;

//    the pool grows up to this many workers
    private int maximumWorkerThreads;


    private class WorkerInactiveMonitor implements Runnable {
//        Periodically removes workers from the pool that have been finished for longer
//        than 'workerInactiveTime' (both times can be set via System properties),
//        unless all workers are running or only one worker exists.
        public void run() {
            long workerInactiveTime = 5 * 60 * 1000;
            long workerInactivePollingTime = 5 * 60 * 1000;
            String val = System.getProperty("citContainer.workerInactiveTime");
            if (val != null) {
                workerInactiveTime = new Long(val);
            }
            val = System.getProperty("citContainer.workerInactivePollingTime");
            if (val != null) {
                workerInactivePollingTime = new Long(val);
            }

            // containerStopped is checked once per polling interval, so after stop() the monitor
            // can sleep through one more interval.
            while (! containerStopped) {
                AbstractWorker w = null;
                // Any Throwable from a pass is swallowed so that the monitor keeps polling.
                try {
                    if (!workerThreadPool.isAllWorkersRunning() &&
                            workerThreadPool.getWorkerCount() != 1){
                        // Holds the container monitor, which CITWorker also holds when it removes
                        // itself from the pool, so the indices cannot shift during this loop.
                        synchronized (CITContainer.this) {
                            int sz = workerThreadPool.getWorkerCount();
                            for (int i = 0; i < sz; i++) {
                                w = workerThreadPool.getWorker(i);
    //                            if the worker state is finished and the finish time + inactive time
    //                            is less than the current time then remove the worker
                                if (w.getState() == AbstractWorker.THREAD_INACTIVE)  {
                                    if ((w.getEndTime() + workerInactiveTime < System.currentTimeMillis())) {
                                        // After index i is removed the next worker slides into
                                        // slot i, so i and sz step back to check that slot again.
                                        workerThreadPool.removeWorkerByIndex(i);
                                        i--;
                                        sz--;
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                }
                try {
                    Thread.sleep(workerInactivePollingTime);
                }
                catch (Exception e) {
                }
            }
        }

    }


//    container constructor without a wrapped singleton object
    public CITContainer(Context context, ICITContainerCallback callbackIF, int maximumWorkerThreads) {

        this.context = context;
        this.maximumWorkerThreads = maximumWorkerThreads;

//      create uniqueID to Request Object Map
        uniqueIDToRequestMap = new Hashtable();

        citClassLoaderMap = new Hashtable();

//      hold reference of callbackIF
        this.callbackIF = callbackIF;

        workerThreadPool = new ThreadPool("CITContainer");

        // The worker shares the request map, so the requests it registers are the ones killJob,
        // isAlive and getStatus look up. The map is a Hashtable because worker threads and callers
        // use it concurrently.
        workerThreadPool.addWorker(new CITWorker(uniqueIDToRequestMap, callbackIF));

        workerThreadPool.start();

        Thread monitor = new Thread(new WorkerInactiveMonitor(), "CITContainer.WorkerInactiveMonitor");
        monitor.setDaemon(true);
        monitor.start();
    }

//    container constructor that also creates the wrapped singleton object from the loader
    public CITContainer(Context context, ICITContainerCallback callbackIF,
        ExtensibleFrameworkClassLoader loader, Map envMap, int maximumWorkerThreads) throws Exception {

        this(context, callbackIF, maximumWorkerThreads);

        this.singletonLoader = loader;

        // createInstance also stores the loader in this thread's ThreadContext.
        singletonObject = createInstance(loader, envMap);
    }

//    returns the cit callback singleton object instance
    public Object getCITSingleObject() {
        return singletonObject;
    }

//    returns handle to wrapped classLoader
    public ExtensibleFrameworkClassLoader getExtensibleLoader() {
      return this.singletonLoader;
    }


//    executes any method on the singleton object
    public Object invoke(String methodName, Object[] args, Class[] cls) throws Exception {

        // The loader is captured before the null check so that the finally always restores it and
        // clears this thread's ThreadContext entries, even when no singleton exists.
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Without a loader there is no singleton, and every call yields null.
            if (singletonLoader == null) {
                return null;
            }
            Thread.currentThread().setContextClassLoader(singletonLoader);
            return InvokeUtil.invoke(singletonObject, methodName, args, cls);
        }
        finally {
            Thread.currentThread().setContextClassLoader(previousClassLoader);
            ThreadContext.removeThreadEntries();
        }

    }




//    removes reference of source files from map of classLoaders
    public void removeComponentSource(String citComponentName) throws Exception {
        citClassLoaderMap.remove(citComponentName);
    }

//  queue a request on the worker pool, adding a worker when all are busy and the maximum allows
    public void addRequest(CITRequest request) {
        uniqueIDToRequestMap.put(request.uniqueID, request);
        request.container = this;
        synchronized (this) {
            int workers = workerThreadPool.getWorkerCount();
            if (busyWorkerCount >= workers && workers < maximumWorkerThreads) {
                workerThreadPool.addWorkerAndStart(new CITWorker(uniqueIDToRequestMap, callbackIF));
            }
        }
        workerThreadPool.addElementToQueue(request);
    }

//  kill the job with the specified uniqueID
    public void killJob(Object uniqueID) throws Exception {
        try {
            // The singleton is asked to stop the job first. If that fails, the failure is only
            // reported and the kill flag is still set below.
            invoke("killJob", new Object[] {uniqueID}, new Class[] {Object.class});
        }
        catch (Throwable t1) {
            if (t1 instanceof InvocationTargetException) {
                t1 = t1.getCause();
            }
            ErrorMsg.msg(Errno.INTERNAL, t1);
        }
        CITRequest request = (CITRequest)uniqueIDToRequestMap.get(uniqueID);
        if (request != null) {
            // Flags the request's run thread. CITWorker resets this flag to "false" when the job
            // ends.
            ThreadContext.setValue(request.runThread,"CIT_COMPONENT_KILL", "true");
            request.killedByUser = true;

        } else {
            DBG.msg(this,"killJob: job not found " + uniqueID);
        }
    }

//  return 'true' if job with specified uniqueID is alive
    public boolean isAlive(Object uniqueID) {
        CITRequest request = (CITRequest)uniqueIDToRequestMap.get(uniqueID);
        if (request == null) {
            // An unknown ID throws rather than returning false. Requests stay in the map until
            // removeRequestFromContainer is called, so finished jobs are still found.
            throw new RuntimeException("No job running with uniqueID: " + uniqueID);
        }

//      a request without a worker has not been picked up yet
        if (request.worker == null) {
            return true;
        }
        // Running, waiting, suspended and resumed count as alive, and any other worker state
        // counts as not alive.
        int state = request.worker.getState();
        return (state == AbstractWorker.THREAD_RUNNING
                || state == AbstractWorker.THREAD_WAITING_TO_RUN
                || state == AbstractWorker.THREAD_SUSPENDED
                || state == AbstractWorker.THREAD_RESUMED);

    }

//  stop the container and its thread pool
    public void stop() {
        containerStopped = true;
        workerThreadPool.stop();
    }

//  return list of the status of all registered components
    public List getStatus() {
        List list = new LinkedList();
        // Holding the Hashtable's lock keeps the key iteration safe from a concurrent put or
        // remove. getStatus(key) re-enters the same lock.
        synchronized (uniqueIDToRequestMap) {
            for (Iterator it = uniqueIDToRequestMap.keySet().iterator(); it.hasNext(); ) {
                Object key = it.next();
                CITComponentStatus s = getStatus(key);
                if (s != null) list.add(s);
            }
        }
        return list;
    }

//  get status of running component
    public CITComponentStatus getStatus(Object uniqueID) {

        CITComponentStatus st = new CITComponentStatus();
        CITRequest request = (CITRequest)uniqueIDToRequestMap.get(uniqueID);

        if (request == null) {
            return null;
        }

        st.setUniqueID(uniqueID);
        st.setCitComponentName(request.citComponentName);

        // Without a worker, only the ID and component name are filled in.
        if (request.worker != null) {

            st.setStartTime(new Date(request.worker.getStartTime()));
            st.setStatus(request.worker.getState());
            st.setInOperationName((String)ThreadContext.getValue(request.worker.getWorkerThread(),
                    "CURRENT_OPERATION"));
            st.setInCurrentMethod((String)ThreadContext.getValue(request.worker.getWorkerThread(),
                    "CURRENT_METHOD"));
            // Runtime is in milliseconds since the worker started. For example, a start of 1000
            // and a current time of 4500 give 3500.
            st.setRuntime((System.currentTimeMillis() - request.worker.getStartTime()));
        }
        return st;
    }

    /**
     * Remove the request from the container
     */
    public void removeRequestFromContainer(CITRequest request) {
        this.uniqueIDToRequestMap.remove(request.uniqueID);
    }

    public CITRequest getCITRequest(Object uniqueID) {
        return (CITRequest)this.uniqueIDToRequestMap.get(uniqueID);
    }

    //    instantiates the groovy object from the loader's source
    private Object createInstance(ExtensibleFrameworkClassLoader loader,
        Map envMap) throws BSFException,IOException,ClassNotFoundException {

        // The script sees envMap as bean "envMap". It is evaluated under the name
        // scriptName.groovy, which CITWorker searches stack traces for to locate the failing line.
        BSFManager manager = new BSFManager();
        manager.declareBean("envMap", envMap, Map.class);
        manager.setClassLoader(loader);
//        make the loader available through the thread context
        ThreadContext.setValue("class_loader",loader);

        String groovySource = loader.getGroovySource();

        Object object =  manager.eval("groovy", loader.getGroovyScriptObj().scriptName + ".groovy", 0, 0, groovySource);
        // A result that is not a CITBase, or a failing setConnectionDelegates, ends up as a
        // RuntimeException.
        List list = loader.getExternalCITLoaders();
        try {
            ((CITBase)object).setConnectionDelegates(list);
        } catch (Exception e) {
            throw new RuntimeException("error setting CIT external component references", e);
        }

        return object;

    }


//    sets the runtime parameters that are found in the parameter map
    public void setRuntimeArguments(Map map) throws Exception {
        // Each key K calls setK with its value, so "Timeout" calls setTimeout(value). A missing
        // setter or a non-String key only skips that entry.
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            try {
                String key = (String)it.next();
                invoke("set" + key, new Object[] {map.get(key)}, null);
            } catch (Exception e) {
        // failures of individual setters are ignored
            }
        }
    }

    public boolean isEverythingFinished() {
        return this.workerThreadPool.hasElementsBeenProcessed();
    }
    
    public void releaseClassLoaderResources() {
        // Nothing is released when the container wraps no loader.
        if (singletonLoader != null) {
            this.singletonLoader.releaseResources();
        }
    }

    public byte[] getJarData() {
        return this.jarData;
    }
}
