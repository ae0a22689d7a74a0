package com.uc4.be.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class RunCmd {

	/**
	 * Class to handle spawned external process output piping.
	 */
	private static class OutputReader extends Thread {

		private StringBuffer output;

		private InputStream input;

		/**
		 * Constructor
		 * @param buf StringBuffer into which output will be stored
		 * @param in InputStream from executing process
		 */
		public OutputReader(StringBuffer buf, InputStream in) {
			output = buf;
			input = in;
		}

		/**
		 * Run method
		 */
		@Override
		public void run() {
			final  ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] data;
			try {
				data = new byte[100];
				int ret = input.read(data);
				while (ret != -1) {
					bout.write(data, 0, ret);
					ret = input.read(data);
				}
			} catch (Exception e) {
				ErrorMsg.msg(Errno.INTERNAL, e);
			}
			if (output != null) {
				output.append(new String(bout.toByteArray()));
			}
		}
	}

	/**
	 * Execute command, discarding its output.
	 * @param cmd Command string to be executed
	 * @return Status returned by execution of command
	 */
	public static int runCmd(String cmd) {
		try {
			final Process p = Runtime.getRuntime().exec(cmd);
			new OutputReader(null, p.getInputStream()).start();
			new OutputReader(null, p.getErrorStream()).start();
			return p.waitFor();
		} catch (Exception e) {
			ErrorMsg.msg(Errno.INTERNAL, e);
		}
		return -1;
	}

	/**
	 * Executes command, saving results in passed string buffers.
	 * @param cmd Command string to be executed
	 * @param stdout Buffer in which standard output will be stored
	 * @param stderr Buffer in which standard error output will be stored
	 * @return Status returned by execution of command
	 */
	public static int runCmd(String cmd, StringBuffer stdout, StringBuffer stderr) {
		try {
			final Process p = Runtime.getRuntime().exec(cmd);
			final OutputReader out = new OutputReader(stdout, p.getInputStream());
			final OutputReader err = new OutputReader(stderr, p.getErrorStream());
			out.start();
			err.start();
			final int ret = p.waitFor();
			out.join();
			err.join();
			return ret;
		} catch (Exception e) {
			ErrorMsg.msg(Errno.INTERNAL, e);
		}
		return -1;
	}
}
