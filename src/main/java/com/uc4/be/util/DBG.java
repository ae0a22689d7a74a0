/*
 * Static debug-logging facade that forwards every call to a replaceable IDBG, by default
 * DefaultDBGImpl.instance; setImpl redirects all later calls from every caller.
 */
package com.uc4.be.util;

import com.uc4.be.iface.IDBG;

import java.util.EventObject;

public abstract class DBG  {

	private static IDBG impl=DefaultDBGImpl.instance;

	public static void msg(Object obj, String msg) {
		impl.imsg(obj,msg);
	}

	public static void msg(String msg) {
		impl.imsg(msg);
	}

	public static void eventMsg(Object obj, EventObject e) {
		impl.ieventMsg(obj,e);
	}

	public static void msg(Object obj, String msg, int maxLength) {
		String msg1 = msg;
		// Cuts the text to maxLength characters, so 5 turns abcdefg into abcde; null passes
		// through unchanged.
		if (msg1!=null && msg1.length()>maxLength){
			msg1=msg.substring(0,maxLength);
		}
		impl.imsg(obj,msg1);
	}

	public static void setEnabled (boolean b) {
		impl.isetEnabled(b);
	}

	public static boolean isEnabled () {
		return impl.iisEnabled();
	}
	
	public static void setImpl(IDBG impl) {
		DBG.impl=impl;
	}

}
