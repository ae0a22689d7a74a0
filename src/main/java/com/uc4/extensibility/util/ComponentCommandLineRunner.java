package com.uc4.extensibility.util;

import com.uc4.be.threading.ThreadContext;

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

	public static void main(String[] args) throws Exception {
		Map envMap = new HashMap();
		// Arguments are read as name/value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException. One leading dash is stripped from names.
		for (int i = 0; i < args.length; i = i + 2) {
			if (args[i].equals("-archive")) {
				archiveFile = args[i+1];
			} else {
				String name = args[i];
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
		// If -archive was never given, archiveFile is null and opening it throws
		// NullPointerException.
		FileInputStream fin = new FileInputStream(archiveFile);
		byte[] buf = new byte[8096];
		int ret = 0;
		while ((ret = fin.read(buf)) != -1) {
			bout.write(buf,0,ret);
		}
		fin.close();
		// The whole archive is read into memory and handed to the class loader as bytes.
		ExtensibleFrameworkClassLoader loader = new ExtensibleFrameworkClassLoader(bout.toByteArray());

		BSFManager manager = new BSFManager();

		manager.declareBean("envMap", envMap, Map.class);
		manager.declareBean("bsfRunMap", new HashMap(), Map.class);
		manager.setClassLoader(loader);
		
		ThreadContext.setValue("class_loader", loader);
	}
	
}
