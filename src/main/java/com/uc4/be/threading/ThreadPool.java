/*
 * Runs queued elements on a set of AbstractWorker threads that share one list as their work queue.
 * Elements go in through addElementToQueue, which wakes one waiting worker, and each worker takes
 * the head element and passes it to its doRun. Workers added before start get threads from start;
 * later ones need addWorkerWhileThreadPoolRunning or addWorkerAndStart. start also launches a
 * daemon monitor thread that checks once a minute for a backed-up queue and for workers running
 * longer than waitDuration, logging and notifying observers. flush waits on a monitor that every
 * worker notifies after each element and when it ends.
 */
package com.uc4.be.threading;

import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * A commmand pattern-like thread pool.
 */

/**
* This class <code>ThreadPool</code> contains all the worker threads, along with
* one queue thread monitor, which does most of the clean up and keeping the pool
* alive for doing work.
*/
public class ThreadPool extends Observable {
    /**
     * In milliseconds; used both for the backed-up queue test and for the per-worker long run test
     * in QueueMonitorThread.
     */
    private int waitDuration = 120 * 1000; // time out a worker thread after 2 mins, by default.
    private List workers;
    private List queue;
    /**
     * Value 6 equals AbstractWorker.THREAD_SUSPENDED; start, stop, suspend and resume each check
     * this value and log an IllegalStateException instead of acting when it is wrong.
     */
    private int state; // 0 inactive, 1 started, 2 stopped, 6 suspended
    /**
     * Given to each worker in addWorker and addWorkerAndStart; workers notifyAll on it after each
     * element and on exit, which wakes flush.
     */
    private Object flushMonitor = new Object();
    private long lastQueued;
    private String name; // Name of pool, to be inherited by worker thread names
    private QueueMonitorThread queueMonitorThread;
    /**
     * Written by AbstractWorker.run just before each element starts, and compared with lastQueued
     * by the monitor thread.
     */
    long lastRun;

    public ThreadPool(String name) {
        this.name = name;
        state = 0;
        workers = new ArrayList();
        queue = new ArrayList();
    }

    public ThreadPool(String name, int waitDuration) {
        this(name);
        this.waitDuration = waitDuration;
    }

    public long getLastQueued() {
        return lastQueued;
    }

    public long getLastRun() {
        return lastRun;
    }

    /**
     * Returns the live list that workers lock and wait on, not a copy.
     */
    public List getQueue() {
        return queue;
    }

    public void suspendWorkerByIndex(int index) {
        synchronized (workers) {
            AbstractWorker worker = (AbstractWorker) workers.get(index);
            worker.suspend();
        }
    }

    public void suspendWorkerByReference(AbstractWorker worker) {
        worker.suspend();
    }

    public void suspend() {
        DBG.msg(this, "suspend " + name);
        // Only a started pool can be suspended; each worker is marked suspended and its queue
        // waiters are woken so they park in shouldContinue.
        if (state != 1) {
            ErrorMsg.msg(Errno.INTERNAL, new IllegalStateException("ThreadPool.suspend"), name + " "
                    + state);
            return;
        }

        synchronized (workers) {
            int sz = workers.size();
            for (int i = 0; i < sz; i++) {
                AbstractWorker worker = (AbstractWorker) workers.get(i);
                worker.suspend();
            }

            state = 6;
        }
    }

    public void resumeWorkerByIndex(int index) {
        synchronized (workers) {
            AbstractWorker worker = (AbstractWorker) workers.get(index);
            worker.resume();
        }
    }

    public List removeElementsFromQueue() {
        List elements = null;
        synchronized (queue) {
            // Returns null, not an empty list, when the queue is empty.
            if (queue.size() > 0) {
                elements = new ArrayList(queue);
                queue.clear();
            }
        }

        return elements;
    }

    public List removeElementsFromQueue(Class clazz) {
        List elements = null;
        elements = new ArrayList();

        synchronized (queue) {
            Iterator iter = queue.iterator();

            // Takes only the leading run of matching elements: with queue [A, A, B, A] and clazz A
            // it returns two and leaves [B, A]; the result is never null.
            while (iter.hasNext()) {
                Object obj = iter.next();

                if (clazz.isInstance(obj)) {
                    elements.add(obj);
                    iter.remove();
                } else {
                    break;
                }
            }

            return elements;
        }
    }

    public void resumeWorkerByReference(AbstractWorker worker) {
        worker.resume();
    }

    public void resume() {
        DBG.msg(this, "resume " + name);
        // Only a suspended pool (state 6) can be resumed.
        if (state != 6) {
            ErrorMsg.msg(Errno.INTERNAL, new IllegalStateException("ThreadPool.resume"), name + " " + state);
            return;
        }

        synchronized (workers) {
            int sz = workers.size();
            for (int i = 0; i < sz; i++) {
                AbstractWorker worker = (AbstractWorker) workers.get(i);
                worker.resume();
            }

            state = 1;
        }
    }

    public void start() {
        DBG.msg(this, "start " + name);
        // A stopped pool may be started again; each worker gets a new thread named pool name plus
        // index, for example "MYPOOL0".
        if (state != 0 && state != 2) {
            ErrorMsg.msg(Errno.INTERNAL, new IllegalStateException("Thread pool not is right state to start."),
                    name + " " + state);
            return;
        }

        synchronized (workers) {
            int sz = workers.size();
            for (int i = 0; i < sz; i++) {
                AbstractWorker worker = (AbstractWorker) workers.get(i);
                Thread thread = new Thread(worker, name + i);
                worker.setThread(thread);
                thread.setDaemon(worker.isDaemon());

                // priority 0 means not set
                if (worker.getPriority() != 0)
                    thread.setPriority(worker.getPriority());

                thread.start();
            }
        }

        // Each successful start creates a new monitor thread; workers already wait on the queue
        // with a one-minute timeout, so setting the state after starting them is enough.
        state = 1;
        queueMonitorThread = new QueueMonitorThread();
        Thread monitor = new Thread(queueMonitorThread, name + "QueueMonitor");
        monitor.setDaemon(true);
        monitor.start();
        DBG.msg(this, "start done " + name);
    }

    public void stop() {
        DBG.msg(this, "stop " + name + ' ' + state);
        // Stopping an inactive or already stopped pool returns quietly without logging.
        if (state == 0 || state == 2) {
            return;
        }

        DBG.msg(this, "stop " + name + " " + workers.size());
        if (state != 1 && state != 6) {
            ErrorMsg.msg(Errno.INTERNAL, new IllegalStateException("Thread pool not running."), name + " "
                    + state);
            return;
        }

        synchronized (workers) {
            int sz = workers.size();
            for (int i = 0; i < sz; i++) {
                AbstractWorker worker = (AbstractWorker) workers.get(i);
                // Each worker stop joins its thread for up to 10 seconds, so this loop can block
                // that long per worker while holding the workers lock.
                worker.stop();
            }
        }

        // Interrupts the monitor out of its one-minute sleep so its loop sees the stop flag.
        queueMonitorThread.stopThread();
        state = 2;
        DBG.msg(this, "stop done " + name);
    }

    public void removeWorkerByIndex(int index) {
        synchronized (workers) {
            // The worker is stopped, joining for up to 10 seconds, before it leaves the list.
            AbstractWorker worker = (AbstractWorker) workers.get(index);
            worker.stop();
            workers.remove(worker);
        }
    }

    public void removeWorkerByReference(AbstractWorker worker) {
        synchronized (workers) {
            worker.stop();
            workers.remove(worker);
        }
    }

    public int getWorkerCount() {
        synchronized (workers) {
            return workers.size();
        }
    }

    public AbstractWorker getWorker(int index) {
        synchronized (workers) {
            return (AbstractWorker) workers.get(index);
        }
    }

    public void addWorker(AbstractWorker worker) {
        // Non-daemon, and priority 0 leaves whatever priority the worker already has.
        addWorker(worker, false, 0);
    }

    // check all workers to see if they are running.
    public boolean isAllWorkersRunning() {

        // A suspended, ended or terminated worker counts as running here; only waiting-to-run and
        // inactive states give false.
        synchronized (workers) {
            int sz = workers.size();
            for (int i = 0; i < sz; i++) {
                AbstractWorker w = (AbstractWorker) workers.get(i);
                if (w.getState() == AbstractWorker.THREAD_WAITING_TO_RUN
                        || w.getState() == AbstractWorker.THREAD_INACTIVE)
                    return false;
            }
        }

        return true;
    }

    public void addWorkerWhileThreadPoolRunning(AbstractWorker worker) {
        addWorker(worker, false, 0);

        // The thread gets a JVM default name, which setThread copies into the worker name.
        Thread newThread = new Thread(worker);
        worker.setThread(newThread);
        newThread.start();

        // wait a bit to see if this thread throws an exception, and we
        // can catch it, ie socket exception, or unknowhost

        try {
            // Blocks the caller 10 seconds so an early failure in the new worker shows before this
            // returns.
            Thread.sleep(10000L);
        }
        catch (Exception e) {
        }

        // some thread could still be waiting on queue
        synchronized (queue) {
            // Wakes one worker that may have missed an earlier notify while waiting for work.
            queue.notify();
        }

    }

    public void addWorkerAndStart(AbstractWorker worker) {
        DBG.msg(this, name + " restarting " + worker);
        // Clearing the thread first keeps addWorker's setDaemon and setPriority from touching the
        // ended thread; AbstractWorker.restartWorker calls this after removeWorkerByReference.
        worker.setThread(null);
        addWorker(worker, worker.isDaemon(), worker.getPriority());
        Thread thread = new Thread(worker);
        thread.setDaemon(worker.isDaemon());

        if (worker.getPriority() != 0)
            thread.setPriority(worker.getPriority());

        worker.setFlushMonitor(flushMonitor);
        worker.setThread(thread);
        thread.start();
    }
    
    /**
     * Wires the worker to this pool's queue and flush monitor; a priority of 0 keeps the worker's
     * own priority.
     */
    public void addWorker(AbstractWorker worker, boolean isDaemon, int priority) {
        DBG.msg(this, name + " addWorker " + worker);
        worker.setThreadPool(this);
        worker.setQueue(queue);
        worker.setDaemon(isDaemon);
        worker.setFlushMonitor(flushMonitor);
        if (priority != 0)
            worker.setPriority(priority);
        synchronized (workers) {
            workers.add(worker);
        }
    }

    public void addElementToQueue(Object element) {
        // A null element is logged and dropped, since workers treat a null from getNextElement as
        // nothing to do.
        if (element == null) {
            ErrorMsg.msg(Errno.INTERNAL, new IllegalArgumentException("adding null to queue"), name);
            return;
        }

        synchronized (queue) {
            lastQueued = System.currentTimeMillis();
            queue.add(element);
            // notify wakes only one waiter in AbstractWorker.getNextElement, one per element
            // added.
            queue.notify();
        }
    }

    /**
     * Returns whether or not it is safe to continue
     * 
     */
    public boolean hasElementsBeenProcessed() {
        // True only when the queue is empty and every worker is inactive; a suspended, running or
        // terminated worker keeps it false. The queue size is read without its lock.
        if (queue.size() == 0) {
            synchronized (workers) {
                int sz = workers.size();
                for (int i = 0; i < sz; i++) {
                    AbstractWorker worker = (AbstractWorker) workers.get(i);
                    if (worker.getState() != AbstractWorker.THREAD_INACTIVE)
                        return false;
                }
            }
        }
        else
            return false;

        return true;
    }


    public void flush() {
        if (hasElementsBeenProcessed())
            return;

        // wait until the queue is empty and all workers are inactive
        synchronized (flushMonitor) {
            // Waits only if elements are still queued at this point; with an empty queue it
            // returns even while a worker is still running its last element.
            if (queue.size() != 0) {
                while (!hasElementsBeenProcessed()) {
                    try {
                        // The 500 ms timeout rechecks the condition even when no worker notifies.
                        flushMonitor.wait(500);
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }

    public int size() {
        return queue.size();
    }

    /**
     * This class <code>QueueMonitorThread</code> is responsible for maintaining the thread pool
     * and detecting signs of starvation and worker threads failing for one reason or the other.
     */
    private class QueueMonitorThread implements Runnable {
        /**
         * Set by stopThread; the loop checks it after each sleep.
         */
        private boolean stop = false;
        Thread thread = null;

        public void run() {
            boolean printErrorMessage = true;
            // Saved so stopThread can interrupt the sleep of this thread.
            thread = Thread.currentThread();
            while (!stop) {
                try {
                    // An interrupt from stopThread ends the sleep early and is swallowed; the loop
                    // condition then sees the stop flag.
                    Thread.sleep(1000 * 60);
                }
                catch (Exception e) {
                }

                // Checks run only while started, so a suspended or stopped pool is never reported.
                if ( state != 1 ) {
                    continue;
                }

                // Backlog test: with waitDuration 120000, lastRun 1000 and lastQueued 130000, the
                // gap 129000 exceeds it, so one error is logged and no more until the test fails
                // once.
                if (lastQueued - lastRun > waitDuration && queue.size() != 0) {
                    if (printErrorMessage) {
                        printErrorMessage = false;
                        ErrorMsg.msg(
                                Errno.INTERNAL,
                                new RuntimeException("thread pool getting backed up, haven't processed work for " + waitDuration
                                        + " milli-secs " + " queue size is " + queue.size()), name);
                    }
                }
                else {
                    printErrorMessage = true;
                }

                // check if workers have NOT suspended, if they have suspended, there is nothing we can do
                int sz = workers.size();
                // The workers list is read here without its lock.
                long currentTime = System.currentTimeMillis();

                for (int i = 0; i < sz; i++) {
                    AbstractWorker abWorker = (AbstractWorker) workers.get(i);
                    // A worker still on an element (workerEnded 0) for more than waitDuration, for
                    // example 150000 ms against 120000, is logged and its element sent to
                    // observers; loggedError, reset by the worker for each element, limits this to
                    // once per element.
                    if (abWorker.workerEnded == 0 && abWorker.workerStarted != 0 && currentTime - abWorker.workerStarted > waitDuration && !abWorker.loggedError) {
                        abWorker.loggedError = true;
                        ErrorMsg.msg(Errno.INTERNAL, new RuntimeException("worker has been running for " + (currentTime - abWorker.workerStarted) + " ms"), name + i + ": " + abWorker.elementDebug);
                        setChanged();
                        notifyObservers(abWorker.element);
                    }
                    else if (abWorker.workerEnded - abWorker.workerStarted > waitDuration && !abWorker.loggedError) {
                        // An element that finished but took longer than waitDuration is logged
                        // once, without notifying observers.
                        abWorker.loggedError = true;
                        ErrorMsg.msg(
                                Errno.INTERNAL,
                                new RuntimeException("worker " + i + (abWorker.workerEnded - abWorker.workerStarted)
                                        + " milli-secs " + " this is longer than the wait duration time " + waitDuration), name);
                    }
                }
            }
        }

        public void stopThread() {
            // Lets the loop end after the current sleep.
            stop = true;

            if (thread != null) {
                try {
                    thread.interrupt();
                }
                catch (Exception e) {
                }
            }
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Sample worker that prints each element and sleeps five seconds on it.
     */
    private static class Worker extends AbstractWorker {
        @Override
        public void doRun(Object element) throws Throwable {
            System.err.println("element: " + element);
            Thread.sleep(5000);
            System.err.println("element done: " + element);
        }
    }


    /**
     * Demo: one worker starts, then one element is queued per second for 1000 seconds, and a new
     * worker is added whenever the queue is not empty before the add.
     */
    public static void main(String[] args) throws Exception {
        ThreadPool pool = new ThreadPool("MYPOOL");
        pool.addWorker(new Worker());
        pool.start();

        for (int i = 0; i < 1000; i++) {
            if (pool.getQueue().size() != 0) {
                System.err.println("adding worker: " + pool.getQueue().size());

                Worker worker = new Worker();
                pool.addWorker(worker);

                // The pool is already started, so the new worker's thread must be created and
                // started here.
                Thread newThread = new Thread(worker);
                worker.setThread(newThread);
                newThread.start();
            }

            pool.addElementToQueue(new Integer(i));
            Thread.sleep(1000);
        }
    }
}
