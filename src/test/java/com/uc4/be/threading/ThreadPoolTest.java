/*
 * Tests ThreadPool queueing, suspend and resume, stop and worker thread settings. Workers built by
 * pool sleep 5 ms and then record the first letter of their thread name followed by the element
 * into done. The tests expect that letter to be T, the pool name, so element 3 shows up as "T3".
 */
package com.uc4.be.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class ThreadPoolTest
{
    /**
     * A Vector, because several worker threads add to it at the same time.
     */
    private final List<String> done = new Vector<>();

    private ThreadPool pool(int workers)
    {
        ThreadPool pool = new ThreadPool("T");
        for (int i = 0; i < workers; i++)
            pool.addWorker(new AbstractWorker()
            {
                public void doRun(Object element) throws Throwable
                {
                    Thread.sleep(5);
                    done.add(Thread.currentThread().getName().substring(0, 1) + element);
                }
            });
        return pool;
    }

    private void waitForDone(ThreadPool pool, int count) throws InterruptedException
    {
        // Polls at most 250 times with 20 ms sleeps, about 5 s, and returns quietly on timeout,
        // leaving the asserts to report.
        for (int i = 0; i < 250 && !(done.size() == count && pool.hasElementsBeenProcessed()); i++)
            Thread.sleep(20);
    }

    @Test
    public void workersTakeQueuedElementsUntilStopped() throws Exception
    {
        ThreadPool pool = pool(2);
        pool.start();
        // Starting the pool must create a monitor thread named after the pool.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("TQueueMonitor")));
        for (int i = 0; i < 20; i++)
            pool.addElementToQueue(i);
        pool.addElementToQueue(null);
        waitForDone(pool, 20);
        assertEquals(20, done.size());
        assertTrue(done.contains("T0") && done.contains("T19"));
        pool.stop();
        assertEquals(2, pool.getState());
        // After stop, the workers are expected to be marked as terminated by the user and their
        // threads to have ended.
        assertEquals(AbstractWorker.THREAD_TERMINATED_BY_USER, pool.getWorker(1).getState());
        assertEquals(false, pool.getWorker(0).getWorkerThread().isAlive());
    }

    @Test
    public void aSuspendedPoolWaitsForResume() throws Exception
    {
        ThreadPool pool = pool(1);
        pool.start();
        pool.suspend();
        pool.addElementToQueue("x");
        // Gives the worker 200 ms in which it would have run if suspend did not hold it.
        Thread.sleep(200);
        assertEquals(0, done.size());
        pool.resume();
        waitForDone(pool, 1);
        assertEquals("[Tx]", done.toString());
        pool.stop();
    }

    @Test
    public void aWorkerStartedLaterKeepsDaemonAndPriority() throws Exception
    {
        ThreadPool pool = pool(0);
        // Taken from a separate one-worker pool, so the worker exists but has not been started.
        // Daemon and priority set now must carry over to the thread that addWorkerAndStart
        // creates.
        AbstractWorker worker = pool(1).getWorker(0);
        worker.setDaemon(true);
        worker.setPriority(Thread.MIN_PRIORITY);
        pool.addWorkerAndStart(worker);
        Thread thread = worker.getWorkerThread();
        worker.stop();
        assertTrue(thread.isDaemon());
        assertEquals(Thread.MIN_PRIORITY, thread.getPriority());
    }

    @Test
    public void removeElementsFromQueue()
    {
        ThreadPool pool = pool(0);
        for (Object o : new Object[] { "a", "b", 1, "c" })
            pool.addElementToQueue(o);
        // Only the leading run of the given class is taken.
        assertEquals(Arrays.asList("a", "b"), pool.removeElementsFromQueue(String.class));
        // Without a class, every remaining element is taken in order; a second call on the emptied
        // queue returns null.
        assertEquals(Arrays.asList(1, "c"), pool.removeElementsFromQueue());
        assertNull(pool.removeElementsFromQueue());
    }
}
