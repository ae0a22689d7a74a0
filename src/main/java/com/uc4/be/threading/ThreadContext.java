package com.uc4.be.threading;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A thread context object that can be passed down between the threads.
 * This class is being used to provide any global context that the threads can pickup and work with.
 *
 * It is basically a Map of values.
 *
 * When a new parentChild Thread relationship is created with the mapPartentChildThread() method
 * objects will be set in the subchild thread with the values from the parent thread.
 */
public class ThreadContext {
    public final static String SERVICE_INSPECTOR = "service_inspector";
    public final static String CONTEXT_OBJECT = "context_object";
    public final static String CLASS_LOADER = "class_loader";

    public final static String CURRENT_METHOD = "CURRENT_METHOD";

    public final static String CURRENT_OPERATION= "CURRENT_OPERATION";

    public final static String GROOVY_SCRIPT_OBJ= "GROOVY_SCRIPT_OBJ";

    public final static String CURRENT_CIT_PREFIX= "CURRENT_CIT_PREFIX";

    public final static String MESSAGE_PROPERTIES = "MESSAGE_PROPERTIES";

    public final static String CIT_COMPONENT = "CIT_COMPONENT";

    public final static String DEBUG_LEVEL = "DEBUG_LEVEL";
    public final static String DEBUG_ON = "DEBUG_ON";
    public final static String CIT_COMPONENT_KILLED = "CIT_COMPONENT_KILL";

    // connection data stored for the thread.
    public final static String CONNECTION_DATA = "CONNECTION_DATA";

    public final static String PRINT_STACK_TRACE_ON_ABORT = "PRINT_STACK_TRACE_ON_ABORT";

    public final static String REQUEST_MANAGER = "REQUEST_MANAGER";

    public final static String RECONNECT_SLEEP = "RECONNECT_SLEEP";


	//set of context key/ value pairs
	private static Map objectMap = new HashMap(5000);
	//used to follow parent child thread relationship ( without a tree ).
	private static Map parentChildThreadMap = new HashMap(5000);


	/**
	 * All values share one map keyed by thread id, underscore and key; thread 12 with DEBUG_ON
	 * gives "12_DEBUG_ON".
	 */
	public static synchronized void setValue(Thread thread, String key, Object value) {
		objectMap.put(thread.getId() + "_" + key, value);
	}

	public static synchronized void setValue(String key, Object value) {
		objectMap.put(Thread.currentThread().getId() + "_" + key, value);
	}

	/**
	 * Removes only the current thread's own entry; a parent's value stays visible through
	 * getValue.
	 */
	public static synchronized void removeKey(String key ) {
	    objectMap.remove(Thread.currentThread().getId() + "_" + key);
	}

	//gets key value from current thread, checks for values in all parents.
	public static synchronized Object getValue(String key) {
		// Walks from the current thread up through its recorded parents.
		return getContextValue(key);
	}

	//gets key value from thread passed in only.
	public static synchronized Object getValue(Thread thread, String key) {
		// Looks only at the given thread, without parent lookup.
		return objectMap.get(thread.getId() + "_" + key);
	}


	//this is used to set the connectionData object.
	public static synchronized void setConnectionData(Object data) {
		objectMap.put(Thread.currentThread().getId() + "_" + CONNECTION_DATA, data);
	}

	//this is used to get the connectionData object.
	public static synchronized Object getConnectionData() {
		// Throws if no thread in the parent chain holds a value.
		Object connData = getContextValue(CONNECTION_DATA);
		if (connData == null)
			throw new RuntimeException("No ConnectionsData class for thread context.");
		else
			return connData;
	}


	/**
	 * Records the current thread as parent of newThread and copies the current thread's own
	 * entries under newThread's id: "12_DEBUG_ON" becomes "15_DEBUG_ON". Values are shared, not
	 * cloned. Entries are collected first because putting into objectMap while iterating its key
	 * set would throw ConcurrentModificationException.
	 */
	public static synchronized void mapParentChildThread(Thread newThread) {

		Thread curThread = Thread.currentThread();
		List copyList = new LinkedList();

		//add this to parent child list.
		parentChildThreadMap.put(newThread, Thread.currentThread());

		Iterator it = objectMap.keySet().iterator();

		String key = null;
		while (it.hasNext()) {
			key = (String)it.next();
			// The trailing underscore keeps thread 1 from matching thread 12's entries. A thread
			// id has no underscore, so the first underscore always ends the id part.
			if (key.startsWith(curThread.getId() + "_")) {
				copyList.add(new Object[] {
				        newThread.getId() + key.substring(key.indexOf("_")),
				        objectMap.get(key)
				});
			}
		}

		Object[] ar = null;
		int sz = copyList.size();
		for (int i = 0; i < sz; i++) {
			ar = (Object[])copyList.get(i);
			objectMap.put(ar[0], ar[1]);
		}

	}

	//checking to see if value is on thread level, then check up parents.
	private static Object getContextValue(String key) {

		Object retval = null;

		Thread thread = Thread.currentThread();

		// A value stored as null counts as absent, so the parent's value is returned instead.
		while (thread != null) {
			retval = objectMap.get(thread.getId() + "_" + key);
			if (retval != null)
				return retval;
			// The chain ends at a thread with no recorded parent.
			thread = (Thread)parentChildThreadMap.get(thread);
		}


		return null;
	}

	/**
	 * Check for any objectMap entries linked to the current thread which
	 * are of 'ServiceInspector' class types.
	 */
	public static synchronized List serviceInspectors() {
		List list = new LinkedList();
		Iterator it = objectMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			if (key.startsWith(Thread.currentThread().getId() + "_")) {
				Object val = objectMap.get(key);
				// Matched by class name suffix, so no compile-time dependency on the class is
				// needed.
				if (val != null && val.getClass().getName().endsWith("ServiceInspector"))
					list.add(val);
			}

		}
		return list;
	}

	/**
	 * Clean up code
	 */
	public static synchronized boolean removeThreadEntries(Thread th) {
		boolean removed = false;
		String removePrefix = th.getId() + "_";
		parentChildThreadMap.remove(th);
		Iterator it = objectMap.entrySet().iterator();
		String key = null;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			key = (String)entry.getKey();
			if (key.startsWith(removePrefix)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	/**
	 * Clean up code
	 */
	public static boolean removeThreadEntries() {
		// Not synchronized itself; the overload it calls is.
		return removeThreadEntries(Thread.currentThread());
	}

	/**
	 * Manually Remove Objects from state map ( ie REQUEST_MANAGER objects ).
	 */
	public static synchronized boolean removeAll(String what) {
		boolean removed = false;

		Iterator it = objectMap.entrySet().iterator();
		String key = null;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			key = (String)entry.getKey();
			if (key.endsWith("_" + what)) {
				it.remove();
				removed = true;
			}

		}

		return removed;
	}



}
