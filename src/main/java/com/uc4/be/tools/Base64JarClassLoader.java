/*
 * Unpacks Base64-encoded jars into a fresh directory under the user's home and loads classes and
 * resources from them before asking the system loader. The constructor creates that directory.
 * addJar decodes each jar into it and appends it to an internal URLClassPath. loadClass and
 * getResource search that class path, and cleanUp closes it and deletes the written files. Classes
 * defined here are cached in classMap, and loadClass serializes lookups and definitions on the
 * loader instance.
 */
package com.uc4.be.tools;

import com.uc4.be.util.Base64;
import com.uc4.be.util.DBG;
import com.uc4.be.util.FileUtil;
import com.uc4.be.util.InvokeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jdk.internal.loader.Resource;
import jdk.internal.loader.URLClassPath;

public class Base64JarClassLoader extends ClassLoader {

	public static final String NO_LOAD = "uc4.RA.srcDebug";
	public static final String JAR_MAP = Base64JarClassLoader.class.getSimpleName() + "_jarMap";
	public static final String INSTANCE = Base64JarClassLoader.class.getSimpleName() + "_instance";
	/**
	 * Becomes false after the first constructor, which deletes the guiJars directory if it exists.
	 */
	private static boolean firstTime = true;
	
	private File baseDir;
	/**
	 * Maps each class name to the Class this loader defined, and is checked first so that no name
	 * is passed to defineClass twice, which would fail.
	 */
	private Map classMap;
	private Map resourceMap;
	private URLClassPath ucp;

	public Base64JarClassLoader(String componentName) throws IOException {
		super();
		String userHome = System.getProperty("user.home");
		File dir = new File(userHome, ".RA/guiJars/");
		DBG.msg(this, "guiJars: " + dir.getCanonicalPath());
		// Only the first instance wipes the whole guiJars tree left by earlier runs; later
		// instances keep it, since the directories of live loaders sit inside it.
		if (firstTime && dir.exists()) {
			FileUtil.deleteDirectory(dir);
		}
		firstTime=false;
		dir=new File(dir, componentName);
		DBG.msg(this, "componentDir: " + dir.getCanonicalPath());
		dir.mkdirs();
		// createTempFile yields a unique name inside the component directory; the file is deleted
		// and remade as a directory, so two loaders for the same component never share a jar
		// directory.
		this.baseDir = File.createTempFile("jars", "", dir);
		this.baseDir.delete();
		boolean b = this.baseDir.mkdirs();
		DBG.msg(this, "baseDir: " + b + ' ' + this.baseDir.getCanonicalPath());
		this.classMap = new HashMap();
		this.resourceMap = new HashMap();
		this.ucp = new URLClassPath(new URL[] {}, null);
		DBG.msg(this, "<init>");
	}

	public void cleanUp() {
		DBG.msg(this, "cleanUp");
		classMap.clear();
		resourceMap.clear();
		try {
			// Closing the class path's open jars first lets the deletes below succeed; a failure
			// here is only logged.
			InvokeUtil.invoke(ucp, "closeLoaders", null);
		} catch (Exception e) {
			DBG.msg(this, "ucp.closeLoaders: " + e.getMessage());
		} 
		File[] jars = baseDir.listFiles();
		for (int i=0, n=jars.length; i<n; i++) {
			boolean b = jars[i].delete();
			DBG.msg(this, "delete: " + b + ' ' + jars[i]);
		}
		boolean b = baseDir.delete();
		DBG.msg(this, "delete: " + b + ' ' + baseDir);
	}

	public static void clearCache() {
	}

	public void addJar(String componentName, String jarName, String base64Bytes)
			throws IOException {
			File jarFile = new File(baseDir, jarName);
			String basePath = baseDir.getCanonicalPath() + File.separator;
			// Canonical paths resolve '..' and links, so a name such as ../x.jar, which would land
			// outside baseDir, is rejected before anything is written.
			if (!jarFile.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("invalid jar name: " + jarName);
			}
			ucp.addURL(jarFile.toURI().toURL());
			DBG.msg(this, "addJar " +jarFile.getAbsolutePath());
			try (FileOutputStream jos = new FileOutputStream(jarFile)) {
				jos.write(Base64.decode64(base64Bytes));
			}
	}

	public Class loadClass(String name) throws ClassNotFoundException {
		return loadClass(name, false);
	}

	public Class loadClass(String name, boolean resolve)
			throws ClassNotFoundException {
		DBG.msg(this, "loadClass " + name);
		Class clazz = null;
		synchronized (this) {
			clazz = (Class) classMap.get(name);
			if (clazz != null) 
				return clazz;

			// For example a.b.C becomes a/b/C.class; the jars are searched before the system
			// loader, so a class bundled in a jar wins over one on the application class path.
			String resName = name.replace('.', '/') + ".class";
			Resource res = ucp.getResource(resName, false);
			if (res != null) {
				try {
					byte[] b = res.getBytes();
					clazz = defineClass(name, b, 0, b.length);
					classMap.put(name, clazz);
					DBG.msg(this, "loadClass " + name + ' ' + res.getURL());
					return clazz;
				} catch (IOException e2) {
					// An unreadable entry is only logged, and the name then falls through to the
					// system lookups below.
					DBG.msg(this, res.getURL().toString() + ' ' + e2.getMessage());
				} 
			}
			// Names not found in the jars fall back to the system loader and then Class.forName;
			// if all fail, ClassNotFoundException is thrown.
			if (clazz == null) {
				try {
					clazz = findSystemClass(name);
				} catch (ClassNotFoundException e) {
					try {
						clazz=Class.forName(name); 
					} catch(ClassNotFoundException e1) {
						// ignore, report not found
					}
				}
			}
			if (clazz == null) {
				DBG.msg(this, "not found "+name);
				throw new ClassNotFoundException(name);
			}
			return clazz;
		}
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		DBG.msg(this, "findClass "+name);
		// The inherited findClass always throws ClassNotFoundException, so this only adds a log
		// line.
		return super.findClass(name);
	}

	public InputStream getResourceAsStream(String name) {
		InputStream is = null;
		// Returns null both when the name is not in the jars and when opening the stream fails.
		URL url = getResource(name);
		if (url != null) {
			try {
				is = url.openStream();
				DBG.msg(this, "getResourceAsStream " + name);
			}catch(IOException e) {
				DBG.msg(this, "getResourceAsStream: " + name + ' ' + e.getMessage());
			}
		} 
		return is;
	}

	public URL getResource(String name) {
		URL url = null;
		// Only the added jars are searched; unlike loadClass there is no fallback to the system
		// loader, so anything else yields null.
		Resource res = ucp.getResource(name);
		if (res != null) {
			url = res.getURL();
			DBG.msg(this, "getResource " + name + ' ' + url);
		} 
		return url;
	}
}
