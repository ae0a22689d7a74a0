/*
 * Defines GUI classes from caller-supplied Base64 class bytes, or else from jars held by a
 * Base64JarClassLoader shared through a client property of the main component. The constructor
 * reuses that loader, or creates it when given jar data. It then writes every jar and empties the
 * jar map. loadClass tries already-defined classes, then the class map, then the jar loader and
 * finally the system loader.
 */
package com.uc4.be.tools;

import com.uc4.be.util.Base64;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

public class CITGuiClassLoader extends ClassLoader {

	private Map classMap;
	
	private Base64JarClassLoader base64JarClassLoader;
	
	public CITGuiClassLoader(JComponent main, Map classMap, Map jarDataMap) {
		// the system class loader is the parent loader
		super(ClassLoader.getSystemClassLoader());
		this.classMap = classMap;
		DBG.msg(this, "<init> main " + (main!=null) + " jarDataMap " + (jarDataMap!=null));
		ErrorMsg.setGuiMode(true);
		if (main != null)
			base64JarClassLoader=(Base64JarClassLoader)main.getClientProperty(Base64JarClassLoader.INSTANCE);
		// The jar loader is created at most once per component: it is stored on main under
		// INSTANCE, so later instances for the same component find it above and skip this block.
		if (main != null && jarDataMap != null && base64JarClassLoader==null) {
			synchronized (CITGuiClassLoader.class) {
				try {
					String technicalName=(String)main.getClientProperty("technicalName");
					base64JarClassLoader=new Base64JarClassLoader(technicalName);
					main.putClientProperty(Base64JarClassLoader.INSTANCE, base64JarClassLoader);
					Iterator iter = jarDataMap.keySet().iterator();
					while (iter.hasNext()) {
						Object jarName = iter.next();
						base64JarClassLoader.addJar(technicalName, (String) jarName, (String) jarDataMap.get(jarName));
					}
					// Emptying the caller's map drops the Base64 text once the jars are on disk.
					jarDataMap.clear();
				} catch(IOException e) {
					ErrorMsg.msg(Errno.INTERNAL, e);
				}
			}
		}
		DBG.msg(this, "<init> done");
	}
	
	public Class loadClass(String name) throws ClassNotFoundException {
		DBG.msg(this, "loadClass " + name);
		Class clazz = null;
		synchronized (this) {
			// classMap keys use dots for nested classes, so a.B$C is looked up as a.B.C.
			String dotName = name.replace('$', '.');
			String encodedData = (String) classMap.get(dotName);
			// A class defined by an earlier call is returned, since it cannot be defined twice.
			clazz = findLoadedClass(name);
			if (clazz == null && encodedData != null) {
				byte[] clzData = Base64.decode64(encodedData);
				clazz = loadClass(clzData, 0, clzData.length);
			} else if (clazz == null && base64JarClassLoader!=null) {
				clazz = base64JarClassLoader.loadClass(name);
			}
			// Like the jar loader, this throws ClassNotFoundException when nothing finds the class.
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
		}
		return clazz;
	}
	
	public Class loadClass(byte[] data, int offset, int length) {
		// With no name argument, the class name is taken from the bytes themselves.
		return super.defineClass(data,offset,length);
	}

	public InputStream getResourceAsStream(String name) {
		if (base64JarClassLoader != null) {
			return base64JarClassLoader.getResourceAsStream(name);
		} else {
			return super.getResourceAsStream(name);
		}
	}
	
	public void cleanUp() {
		DBG.msg(this, "cleanUp");
		// The class map belongs to the caller and is emptied here too.
		classMap.clear();
		if (base64JarClassLoader != null) {
			base64JarClassLoader.cleanUp();
			base64JarClassLoader=null;
		}
	}

}
