/*
 * Default error reporter. Outside GUI mode, with a CIT_COMPONENT in the thread context, the
 * message text, throwable and detail go by reflection to that component's errMsg. Otherwise
 * ErrorMsg shows the text, as a GUI message in GUI mode and through showError elsewhere.
 */
package com.uc4.be.util;

import com.uc4.be.iface.IErrorMsg;
import com.uc4.be.threading.ThreadContext;

public abstract class DefaultErrorMsgImpl implements IErrorMsg {

	private static boolean isGuiMode = false;

	public static final IErrorMsg instance=new DefaultErrorMsgImpl() {
		public void imsg(int errno, Throwable t, String detail) {
			msg(errno, t, detail);
		}
		public String igetErrorMsg(int errno) {
			return Errno.getMsg(errno);
		}
		public void isetGuiMode(boolean guiMode) {
			isGuiMode = guiMode;
		}
	};

	private DefaultErrorMsgImpl() {}

	public static void msg(int errno, Throwable t, String detail) {
		Object agent = ThreadContext.getValue("CIT_COMPONENT");
		String msg = Errno.getMsg(errno);
		if (agent != null && !isGuiMode) {
			try {
				InvokeUtil.invoke(agent, "errMsg", new Object[] { msg, t, detail });
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		} else {
			StringBuffer sb = new StringBuffer();
			// Errno.getMsg returns the bare number for unregistered codes, so 42 is shown as
			// Error: 42.
			if (String.valueOf(errno).equals(msg)) {
				sb.append("Error: ");
			}
			sb.append(msg);
			if (isGuiMode) {
				ErrorMsg.showErrorMessage(sb.toString(), detail, t);
			} else {
				ErrorMsg.showError(sb.toString(), detail, t);
			}
		}
	}

}
