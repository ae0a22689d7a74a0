/*
 * Compiles a Groovy script file with a loader whose parent is this class's loader, creates an
 * instance through its no-argument constructor, and invokes its run method with args.
 */
package com.uc4.be.util;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.File;

public class RunGroovy {
	public static Object run(final String fileName, Object[] args) throws Exception {
		ClassLoader parent = RunGroovy.class.getClassLoader();
		GroovyClassLoader loader = new GroovyClassLoader(parent);
		Class groovyClass = loader.parseClass(new File(fileName));

		// call run on a new instance
		GroovyObject groovyObject = (GroovyObject) groovyClass.newInstance();
		return groovyObject.invokeMethod("run", args);
	}
}
