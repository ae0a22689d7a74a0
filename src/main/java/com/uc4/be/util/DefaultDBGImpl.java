/*
 * Default debug sink behind DBG. When the current thread's context holds a CIT_COMPONENT and
 * DEBUG_ON is Boolean.TRUE, each message goes by reflection to that component's dbgMsg, with a
 * class and Level.DBG. Otherwise it is prefixed with a class name and printed to standard error
 * only while enabled is true.
 */
package com.uc4.be.util;

import com.uc4.be.iface.IDBG;
import com.uc4.be.threading.ThreadContext;

import java.util.EventObject;

public abstract class DefaultDBGImpl implements IDBG {

	public static final DefaultDBGImpl instance = new DefaultDBGImpl() {
		public void imsg(Object obj, String msg) {
			DefaultDBGImpl.msg(obj,msg);
		}
		public void imsg(String msg) {
			DefaultDBGImpl.msg(null,msg);
		}		 
		public void ieventMsg(Object obj, EventObject e) {
			DefaultDBGImpl.eventMsg(obj,e);
		}
		public void isetEnabled(boolean b) {
			DefaultDBGImpl.enabled = b;
		}
		public boolean iisEnabled() {
			return isEnabled();
		}
	};

	private DefaultDBGImpl() { }
		
	private static boolean enabled = false;

	private static void msg(Object obj,String msg) {
		String className = "";
		Class clazz = null;
		// A Class argument is used as is, so static callers can pass their class; any other object
		// contributes its runtime class.
		if (obj instanceof Class) {
			clazz = (Class) obj;
		} else if (obj != null) {
			clazz = obj.getClass();
		}
		Object agent = ThreadContext.getValue("CIT_COMPONENT");
		Object debug = ThreadContext.getValue("DEBUG_ON");
		if (agent != null && Boolean.TRUE.equals(debug)) {
			// With a null obj the component's own class is reported; the enabled flag plays no
			// part on this path.
			if (clazz == null)
				clazz = agent.getClass();
			try {
				InvokeUtil.invoke(agent, "dbgMsg", new Object[] { clazz, new Integer(Level.DBG), msg });
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		} else {
			if (clazz != null) {
				msg = clazz.getName() + ": " + msg;
			}
			if (enabled) {
				System.err.println(msg);
			}
		}		
	}
	private static void eventMsg(Object obj,EventObject event) {
		String msg = event.toString();
		// Event text is cut to its first 80 characters before it is logged.
		if (msg.length() > 80) {
			msg = msg.substring(0, 80);
		}
		msg(obj, msg);
	}

	private static boolean isEnabled() {
		return enabled;
	}

	private static void setEnabled(boolean b) {
		enabled = b;
	}

}
