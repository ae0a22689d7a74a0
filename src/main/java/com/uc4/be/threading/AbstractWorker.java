package com.uc4.be.threading;

import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.StringUtil;

import java.util.List;

/**
 * A worker thread for the Thread Pool class.
 */
public abstract class AbstractWorker implements Runnable
{
	/**
	 * setState accepts only 0 through 6, THREAD_WAITING_TO_RUN to THREAD_SUSPENDED.
	 */
	public static final int THREAD_WAITING_TO_RUN = 0;
	public static final int THREAD_RUNNING = THREAD_WAITING_TO_RUN + 1;
	public static final int THREAD_ENDED = THREAD_RUNNING + 1;
	public static final int THREAD_INACTIVE = THREAD_ENDED + 1;
	public static final int THREAD_TERMINATED_BY_USER = THREAD_INACTIVE + 1;
	public static final int THREAD_TERMINATED_ABNORMALLY = THREAD_TERMINATED_BY_USER + 1;
	public static final int THREAD_SUSPENDED = THREAD_TERMINATED_ABNORMALLY + 1;
	public static final int THREAD_RESUMED = THREAD_SUSPENDED + 1;
	private Throwable throwable;
	private int state;
	private ThreadPool threadPool;
	private List queue;
	private Object monitor = new Object(); // Need separate monitor from flush monitor, for results to notify of completeness
	private Thread thread;
	private int priority;
	private boolean daemon;
	private boolean interrupted;
	private Object currentElement;
	private Object flushMonitor;
	/**
	 * An end time of zero with a start time set marks an element still running; QueueMonitorThread
	 * checks this.
	 */
	long workerStarted, workerEnded;
	/**
	 * Set once an overrun is reported, so it is reported only once per element; cleared when the
	 * next element starts.
	 */
	boolean loggedError = false;
	Object element; // Element being processed, passed to observers when the worker runs too long
	String elementDebug;
	protected String name;

	public Throwable getThrowable()
	{
		return throwable;
	}

	public long getStartTime()
	{
		return workerStarted;
	}

	public long getEndTime()
	{
		return workerEnded;
	}

	public int getState()
	{
		return state;
	}

	void setFlushMonitor(Object monitor)
	{
		flushMonitor = monitor;
	}

	/**
	 * Assigns state directly, so it also clears the suspended and terminated states that setState
	 * keeps. A null thread clears the name.
	 */
	void setThread(Thread t)
	{
		thread = t;
		state = THREAD_WAITING_TO_RUN;
		name = t != null ? t.getName() : null;
	}

	/**
	 * Kept for threads created later, and applied at once to the current thread if there is one.
	 */
	public void setPriority(int p)
	{
		priority = p;
		if ( thread != null )
			thread.setPriority(p);
	}

	public void setDaemon(boolean isDaemon)
	{
		daemon = isDaemon;

		if ( thread != null )
			thread.setDaemon(isDaemon);
	}

	public boolean isDaemon()
	{
		return daemon;
	}

	public int getPriority()
	{
		return priority;
	}

	public Thread getWorkerThread()
	{
		return thread;
	}

	public ThreadPool getThreadPool()
	{
		return threadPool;
	}

	void setThreadPool(ThreadPool t)
	{
		threadPool = t;
	}

	public boolean isInterrupted()
	{
		return interrupted;
	}

	void setQueue(List q)
	{
		queue = q;
	}

	/**
	 * Suspended and terminated-by-user stick: while set, calls are ignored until resume, stop or
	 * setThread assign state directly.
	 */
	protected void setState(int s)
	{
		if (state == THREAD_SUSPENDED || state == THREAD_TERMINATED_BY_USER) {
			return;
		}

		if (s < THREAD_WAITING_TO_RUN || s > THREAD_SUSPENDED)
			throw new IllegalArgumentException("State can only be between the values of 0 -> 6, state passed " + s);

		state = s;
	}

	/**
	 * abstract method that all concrete implementations need to override
	 *
	 */
	public abstract void doRun(Object element) throws Throwable;

	/**
	 * Takes elements until shouldContinue fails. Any throwable ends the loop, and the state
	 * records whether it came from stop or from a failure.
	 */
	public void run()
	{
		interrupted = false;
		setState(THREAD_WAITING_TO_RUN);

		try {
			setState(THREAD_RUNNING);
			while (shouldContinue()) {
				setState(THREAD_INACTIVE);
				element = getNextElement();
				if (element == null )
					continue; // Shouldn't get here, but just in case
				// A stop that arrives after the element is taken returns without running it.
				if ( isInterrupted() || thread.isInterrupted() )
					return;
				threadPool.lastRun=System.currentTimeMillis();
				setState(THREAD_RUNNING);
				workerStarted = System.currentTimeMillis();
				// Reset before doRun so the queue monitor sees this element as running.
				loggedError = false;
				workerEnded = 0;

				elementDebug = null;
				// Only build the debug string when debugging is enabled
				if ( DBG.isEnabled() ) {
					elementDebug = StringUtil.stringOf(element);
					DBG.msg(this, "doRun " + queue.size() + ' ' + elementDebug, 160);
				}
				doRun(element);
				if ( DBG.isEnabled() )
					DBG.msg(this, "doRun done " + queue.size() + ' ' + elementDebug, 64);
				workerEnded = System.currentTimeMillis();
				setState(THREAD_INACTIVE);
				// Wakes flush(), which waits on the same monitor for the queue to drain and
				// workers to go inactive.
				synchronized (flushMonitor) {
					flushMonitor.notifyAll();
				}
			}
		}
		catch (Throwable e) {
			throwable = e;

			if (!isInterrupted()) {
				ErrorMsg.msg(Errno.INTERNAL, e);
				setState(THREAD_TERMINATED_ABNORMALLY);
			}
			else
				setState(THREAD_TERMINATED_BY_USER);
		}
		finally {
			synchronized (flushMonitor) {
				flushMonitor.notifyAll(); // Wake up for one final time
			}

			DBG.msg(this, "ended " + thread.getName() + " state " + getState());

			// thread pool left to the mercy of outside objects when worker thread goes away!!
			if (state != THREAD_TERMINATED_BY_USER && state != THREAD_INACTIVE) {
				// threadEnded restarts the worker only if the state is
				// THREAD_TERMINATED_ABNORMALLY.
				threadEnded();
			}
		}
	}

	public Object getCurrentElement()
	{
		return currentElement;
	}

	/**
	 * Waits on the queue until an element arrives or the worker is interrupted or suspended.
	 * Returns null on interrupt, on suspension with an empty queue, or on a wakeup that finds
	 * nothing; run loops again.
	 */
	protected Object getNextElement()
	{
		synchronized (queue)
		{
			// make sure we wait for atleast a minute, in case thread pool wasnt started
			// before the worker thread was added to it
			while (queue.size() == 0 && !isInterrupted() && state != THREAD_SUSPENDED) {
				setState(THREAD_INACTIVE);

				try {
					if (queue.size() == 0) {
						queue.wait(1000 * 60); // timeout after 1 min, normally we should get a notification and fall through the wait
					}
				}
				catch (InterruptedException e) {
					interrupted = true; // Set flag to be explicit

					return null;
				}
			}

			// Thread.interrupted() also clears the thread's interrupt flag.
			if ( Thread.interrupted() || isInterrupted() ) {
				DBG.msg(this, " worker was interrupted ");

				return null;
			}

			// Notifyall will always call this method repeatedly even though there is no element to return
			if (queue.size() == 0) // avoid IndexOutOfBounds and unnecessary acquisition of monitor and call to shouldContinue
				return null;

			// Oldest element first. It stays in currentElement so restartWorker can queue it
			// again.
			currentElement = queue.get(0);
			queue.remove(0);
		}

		// possible deadlock otherwise, queue monitor always needs to be acquired before a worker thread monitor
		synchronized (monitor) {
			// Blocks here while suspended, with the queue lock already released so producers and
			// other workers are not held.
			shouldContinue();
		}

		setState(THREAD_RUNNING);

		return currentElement;
	}


	/**
	 * This method will check to see if the thread pool has stopped, or worker thread has been interrupted
	 * and return false accordingly. If the state is suspended, then it locks on the monitor and waits
	 * for notification, which will come from resume.
	 * <p>
	 * This method will be called again upon wake up to check to see if the state is suspended or not.
	 *
	 */
	protected boolean shouldContinue()
	{
		// Waits with no timeout; only resume or stop wakes it. The state is checked again under the
		// monitor, so a resume that came before the wait is not missed.
		if (state == THREAD_SUSPENDED) {
			synchronized (monitor) {
				try {
					if (state == THREAD_SUSPENDED)
						monitor.wait();
				}
				catch (Exception e) {
				}
			}
		}

		if (thread.isInterrupted() || isInterrupted())
			return false;

		return state != THREAD_TERMINATED_BY_USER;
	}

	public void stop()
	{
		state = THREAD_TERMINATED_BY_USER; // must be set so that we don't restart thread when thread.interrupt occurs
		interrupted = true;

		// Can't hold thread pool monitor while waiting with worker monitor, or deadlock
		synchronized (monitor) {
			// Wakes a worker parked in shouldContinue while suspended.
			monitor.notify();
		}

		synchronized (queue) {
			// Wakes a worker waiting in getNextElement so it sees the flag.
			queue.notifyAll();
		}

		try {
			thread.join(1000L * 10); // Wait at most 10 seconds for the thread to end
		}
		catch (InterruptedException e) {
			ErrorMsg.msg(Errno.INTERNAL, e, "while joining pool thread consumer thread use interruptted.");
		}
	}

	/**
	 * Only sets the flag and wakes the queue wait; the element in progress finishes before the
	 * worker parks.
	 */
	public void suspend()
	{
		state = THREAD_SUSPENDED;

		synchronized (queue) {
			queue.notifyAll();
		}
	}

	public void resume()
	{
		state = THREAD_RUNNING;

		synchronized (monitor) {
			monitor.notifyAll();
		}

		synchronized (queue) {
			queue.notifyAll();
		}
	}

	/**
	 * Only after an abnormal end not caused by stop: puts this worker back into the pool on a new
	 * thread and adds the failed element to the tail of the queue.
	 */
	public boolean restartWorker()
	{
		if ( interrupted || state != THREAD_TERMINATED_ABNORMALLY) {
			return false;
		}

		threadPool.removeWorkerByReference(this);
		threadPool.addWorkerAndStart(this);
		threadPool.addElementToQueue(getCurrentElement());

		return true;
	}

	public boolean threadEnded()
	{
		if (getThrowable() != null && !isInterrupted() ) {
			ErrorMsg.msg(Errno.INTERNAL, getThrowable());
		}

		return restartWorker();
	}

	public String getWorkerName()
	{
		return "";
	}
}
