/*
 * Maps numeric error codes to short texts, keyed by each code's decimal string in a Properties
 * table filled once at class initialisation.
 */
package com.uc4.be.util;

import java.util.Properties;

public class Errno {

	public static final int INTERNAL = 9999;
	public static final int SQL_EXCEPTION = 5001;
	public static final int MISSING_FILE_ERROR = 5051;
	public static final int DATA_VALIDATION_ERROR = 5025;
	public static final int REQUIRED_INPUT_ERROR= 5050;
	public static final int COLUMN_NOT_PRESENT=5150;
	
	private static final String[][] msgs = {
		{  String.valueOf(INTERNAL),	"Internal Error" },
		{  String.valueOf(SQL_EXCEPTION),	"SQL Exception" },
		{  String.valueOf(MISSING_FILE_ERROR), "Missing File" },
		{  String.valueOf(DATA_VALIDATION_ERROR), "Data Validation Error" },
		{  String.valueOf(REQUIRED_INPUT_ERROR), "Required Input Error"},
		{  String.valueOf(COLUMN_NOT_PRESENT), "Column Not Present"},
	};

	private static final Properties msgMap = new Properties();

	static {
		// A code listed twice in msgs would keep only its last text.
		for (int i=0, n = msgs.length; i<n; i++) {
			msgMap.setProperty(msgs[i][0],msgs[i][1]);
		}
	}

	public static final String getMsg(int errno) {
		String msg=String.valueOf(errno);
		// Unknown codes return their own digits, so getMsg(5001) gives SQL Exception but
		// getMsg(42) gives 42.
		if (msgMap.containsKey(msg)) {
			msg = msgMap.getProperty(msg);
		}
		return msg;
	}
	
}
