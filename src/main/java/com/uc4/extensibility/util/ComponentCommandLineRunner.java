/*
 * Runs one packaged Groovy component from the command line. It parses name/value argument pairs,
 * loads the archive bytes into a class loader, and evaluates the archive's Groovy source through
 * BSF to obtain the agent. It then submits a request to a container whose runnable calls
 * dispatchJob. The main thread waits until the run is no longer alive, stops the container, and
 * sets the exit code from the last status the callback reported.
 */
package com.uc4.extensibility.util;

import com.uc4.be.threading.ThreadContext;
import com.uc4.communication.StandaloneServerFunctions;
import com.uc4.extensibility.container.CITConstants;
import com.uc4.extensibility.container.CITContainer;
import com.uc4.extensibility.container.CITRequest;
import com.uc4.extensibility.container.LaunchData;
import com.uc4.extensibility.objs.ConnectionsData;
import com.uc4.extensibility.types.CITAgent;
import com.uc4.extensibility.types.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.bsf.BSFManager;

public class ComponentCommandLineRunner  {

	private static String archiveFile;

	/**
	 * Arguments are read in pairs, so an odd count makes the last name index past the end and
	 * throw. The -archive option is required, because a null archiveFile fails when the
	 * FileInputStream is opened.
	 */
	public static void main(String[] args) throws Exception {
		Map envMap = new HashMap();
		for (int i = 0; i < args.length; i = i + 2) {
			if (args[i].equals("-archive")) {
				archiveFile = args[i+1];
			} else {
				String name = args[i];
                // The leading dash is dropped, so "-jobName x" and "jobName x" produce the same
                // key.
                if (name.startsWith("-")  )
                    name = name.substring(1);
				Object value = args[i + 1];
				// comma-separated values become a String array
				if (((String)value).indexOf(",")!=-1) {
					StringTokenizer tk = new StringTokenizer((String)value, ",");
					List list = new ArrayList();
					while (tk.hasMoreTokens()) {
						list.add(tk.nextToken());
					}
					value = new String[list.size()];
					for (int x = 0; x < list.size(); x++) {
						((String[])value)[x] = (String) list.get(x);
					}
				}
				envMap.put(name, value);
			}
		}

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		FileInputStream fin = new FileInputStream(archiveFile);
		byte[] buf = new byte[8096];
		int ret = 0;
		while ((ret = fin.read(buf)) != -1) {
			bout.write(buf,0,ret);
		}
		fin.close();
		// The whole archive is held in memory and handed to the loader as one byte array.
		ExtensibleFrameworkClassLoader loader = new ExtensibleFrameworkClassLoader(bout.toByteArray());

		BSFManager manager = new BSFManager();

		// Script code sees the parsed arguments as envMap and a fresh empty map as bsfRunMap.
		manager.declareBean("envMap", envMap, Map.class);
		manager.declareBean("bsfRunMap", new HashMap(), Map.class);
		manager.setClassLoader(loader);
		
		ThreadContext.setValue("class_loader", loader);

		// Evaluated under the name CITWorker looks for to mark the failing line of the listing.
		final String name = loader.getGroovyScriptObj().scriptName;
		final CITAgent component = (CITAgent) manager.eval("groovy", name + ".groovy", 0, 0, loader.getGroovySource());
		component.setConnectionDelegates(loader.getExternalCITLoaders());
		component.setEnvironmentMap(envMap);
		final ILogger logger = new ConsoleLogger();
		component.output = logger;

		// A one-element array lets the callback lambda update the status that the main thread
		// reads at exit.
		final int[] status = new int[1];
		CITContainer container = new CITContainer(null, (runId, newStatus) -> {
			status[0] = newStatus;
			// newStatus indexes the label array, so 1 prints RUNNING, 2 prints FAILED and 3 prints
			// FINISHED.
			System.out.println("Job " + runId + ' ' + new String[] {"", "RUNNING", "FAILED", "FINISHED"}[newStatus]);
		}, 1);

		// Without a runId argument, the current millisecond clock is used; a supplied runId must
		// parse as a long, such as "42". jobName defaults to the script name, and outputDirectory
		// defaults to the working directory.
		Long runId = envMap.get("runId") == null ? System.currentTimeMillis() : Long.valueOf((String) envMap.get("runId"));
		String jobName = envMap.get("jobName") == null ? name : (String) envMap.get("jobName");
		String outputDirectory = envMap.get("outputDirectory") == null ? System.getProperty("user.dir") : (String) envMap.get("outputDirectory");
		final LaunchData launchData = new LaunchData(jobName, name, runId, outputDirectory,
				(String) envMap.get("requestorName"), (String) envMap.get("parentId"));
		final Map prompts = envMap;

		CITRequest request = new CITRequest();
		request.uniqueID = runId;
		request.classLoader = loader;
		request.writer = logger;
		request.objectInstance = component;
		request.citComponentName = name;
		// Debugging is switched on by the mere presence of debugLevel, whose value must be an
		// integer string.
		if (envMap.get("debugLevel") != null) {
			request.debugOn = Boolean.TRUE;
			request.debugLevel = Integer.valueOf((String) envMap.get("debugLevel"));
		}
		// Checked exceptions from dispatchJob are wrapped so the Runnable can throw them; runtime
		// exceptions pass through unchanged.
		request.runnable = () -> {
			try {
				component.dispatchJob(new StandaloneServerFunctions(), logger, launchData, prompts, new ConnectionsData());
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
		container.addRequest(request);
		// Polls every 100 ms on the main thread while the container runs the job.
		while (container.isAlive(runId)) {
			Thread.sleep(100);
		}
		container.stop();
		// Any other last status exits with 1, including the case where no status was ever reported
		// and the value is still 0.
		System.exit(status[0] == CITConstants.CIT_COMPONENT_FINISHED ? 0 : 1);
	}

	/** The job log on the console: messages to stdout, errors with their stack trace to stderr. */
	private static class ConsoleLogger implements ILogger {
		public void close() {
			System.out.flush();
		}
		public void logMsg(String s) {
			System.out.println(s);
		}
		public void dbgMsg(Object source, int level, String msg) {
			// The level is ignored; the line is prefixed with the source object's class name.
			System.out.println(source.getClass().getName() + " - " + msg);
		}
		public void errMsg(int errno, Throwable th) {
			// Integer codes are converted to text and routed to the String overload, so all error
			// output has one format.
			errMsg(String.valueOf(errno), th, null);
		}
		public void errMsg(int errno, Throwable th, String msg) {
			errMsg(String.valueOf(errno), th, msg);
		}
		public void errMsg(String errno, Throwable th, String msg) {
			// Prints, for example, "Error 5: msg", or just "Error 5" when msg is null.
			System.err.println("Error " + errno + (msg == null ? "" : ": " + msg));
			if (th != null)
				th.printStackTrace();
		}
	}
	
}
