/*
 * Unpacks a component package, which is a zip archive, into memory and serves its classes and
 * resources as a class loader. loadJarFile sorts the entries by name. The descriptor, message,
 * build-info, script and gui/ entries become strings, and extcit/ archives become child loaders.
 * lib/ jars are written to disk and put on the ucp class path. Every other entry is kept
 * gzip-compressed in classMap under its dotted name. loadClass turns those bytes into a class on
 * first request, then tries ucp, the loader of this class, array names and the child loaders, in
 * that order. Static lists hold the class maps of each registered loader, so lookups can span
 * loaders.
 */
package com.uc4.extensibility.util;

import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.FileUtil;
import com.uc4.be.util.ShowBuildInfo;
import com.uc4.be.util.StringUtil;
import com.uc4.extensibility.domainobj.GroovyScriptObj;
import com.uc4.extensibility.types.CITAgent;
import com.uc4.extensibility.types.CITConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import jdk.internal.loader.Resource;
import jdk.internal.loader.URLClassPath;

public class ExtensibleFrameworkClassLoader extends ClassLoader
{
	/**
	 * Shared by all instances and incremented once for each lib/ jar written to disk. Only while
	 * it is zero does loadSubJarFile delete the whole inner_jarfiles directory, so only the first
	 * jar written in the process clears earlier output.
	 */
	private static int extJarFileWriteCnt = 0;				// Used to determine if we should delete previous jar files
	/**
	 * Name of the system property read by the private constructor. When it is set, every .jar in
	 * that directory goes on ucp, and jars extracted from lib/ are still written but no longer
	 * added to ucp.
	 */
	public static final String RA_OVERRIDE_LIB = "ra.override.lib";
	public static boolean amRaLoader;

	@Override
	public synchronized void clearAssertionStatus()
	{
		super.clearAssertionStatus();
	}

	/**
	 * Delegates to the parent loader when one exists, so a nested package's packages are
	 * registered on the loader that unpacked it.
	 */
	@Override
	protected Package definePackage(String name, String specTitle, String specVersion, String specVendor,
			String implTitle, String implVersion, String implVendor, URL sealBase) throws IllegalArgumentException
	{
		Package p = null;
		if(parent != null)
			p = parent.definePackage(name, specTitle, specVersion, specVendor, implTitle, implVersion, implVendor, sealBase);
		else
			p = super.definePackage(name, specTitle, specVersion, specVendor, implTitle, implVersion, implVendor, sealBase);
		return p;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		return super.findClass(name);
	}
	@Override
	protected String findLibrary(String libname)
	{
		return super.findLibrary(libname);
	}

	/**
	 * Uses the same parent-first routing as definePackage, so the existence check in loadClass and
	 * the later definition both act on the same loader.
	 */
	@Override
	protected Package getPackage(String name)
	{
		Package p;
		if(parent != null)
			p = parent.getPackage(name);
		else
			p = super.getPackage(name);
		
		DBG.msg(this, "getPackage: " + name + ' ' + p);
		return p;
	}

	@Override
	protected Package[] getPackages()
	{
		return super.getPackages();
	}

	/**
	 * Puts URLs from ucp (override and extracted jars) first, then appends whatever findResources
	 * yields. The second debug line is logged only when that second source added entries.
	 */
	@Override
	public Enumeration<URL> getResources(String name) throws IOException
	{
		DBG.msg(this, "getResources " + technicalName + ": " + name);
		Vector<URL> v = new Vector<URL>();
		Enumeration<URL> resources = ucp.findResources(name, true);
		while (resources.hasMoreElements())
		{
			Object obj = resources.nextElement();
			if (obj instanceof URL)
				v.add((URL) obj);
			else
				DBG.msg(this, "getResources not URL " + obj.getClass());
		}
		DBG.msg(this, "getResources " + technicalName + ": " + name + " ucp " + v);
		
		int size = v.size();
		Enumeration<URL> others = super.findResources(name);
		while(others.hasMoreElements())
			v.add(others.nextElement());
		
		if(size < v.size())
			DBG.msg(this, "getResources "+technicalName+": "+name+" all " + v);
		
		return v.elements();
	}
	
	@Override
	public synchronized void setClassAssertionStatus(String className, boolean enabled)
	{
		super.setClassAssertionStatus(className, enabled);
	}

	@Override
	public synchronized void setDefaultAssertionStatus(boolean enabled)
	{
		super.setDefaultAssertionStatus(enabled);
	}

	@Override
	public synchronized void setPackageAssertionStatus(String packageName, boolean enabled)
	{
		super.setPackageAssertionStatus(packageName, enabled);
	}

	/**
	 * Loader that loaded this class. loadClass falls back to it after this loader's own sources,
	 * and loadDebugSolution reads package files from its class path.
	 */
	private static final ClassLoader jnlpClassLoader = ExtensibleFrameworkClassLoader.class.getClassLoader();
	
	/**
	 * Outer loader whose extcit/ entry produced this one, or null for a top-level loader; it is
	 * consulted for packages only, never for classes.
	 */
	private ExtensibleFrameworkClassLoader parent;
	private String messageProperties;
	private Properties messageProps;
	private String buildInfo;
	private StringBuilder jarInfo;
	private String componentsXml;
	private ComponentsXml cXml;
	private String technicalName;

	private GroovyScriptObj groovyScriptObj;
	/**
	 * Keys are dotted entry names with ".class" stripped. A value is gzip-compressed bytes until
	 * loadClass defines it, and is then replaced by the Class. Classes defined from ucp are added
	 * here too.
	 */
	private Map classMap = new HashMap(50000);
	/**
	 * Each constructor that unpacks an archive appends its classMap here through addToList;
	 * getKeyedResourceByName searches the maps in that order.
	 */
	private static List classMapList = new ArrayList();
	private Map shortNameClassMap = new HashMap(50000);
	private static List shortNameClassMapList = new ArrayList();
	private List guiPanels;
	private String scriptSource;
	/**
	 * Child loaders from extcit/ entries and addExternalCITSolution; loadClass searches them last,
	 * in list order.
	 */
	private List subCitComponents = new ArrayList();		// [ExtensibleFrameworkClassLoader]
	private long jarSize;
	/**
	 * Created lazily; maps a lib/ entry name to its uncompressed byte length, for
	 * getExternalJarFileLength.
	 */
	private Map extJarFileMapLength;
	/**
	 * File names of lib/ jars that loadJarFile skips; only the two-argument file constructor
	 * replaces the empty list.
	 */
	private List classpathJars;
	/**
	 * Searched by getResource, getResources and loadClass ahead of any fallback loader.
	 */
	private URLClassPath ucp;

	private String overrideLib;


	/**
	 * Every public constructor starts here. When the override property names something listFiles
	 * cannot read as a directory, it returns null and construction fails with
	 * FileNotFoundException.
	 */
	private ExtensibleFrameworkClassLoader() throws MalformedURLException, FileNotFoundException
	{
		this.guiPanels = new ArrayList();
		jarInfo = new StringBuilder();
		
		classpathJars = new ArrayList();
		overrideLib = System.getProperty(RA_OVERRIDE_LIB);
		ucp = new URLClassPath(new URL[0], null);

		if(overrideLib != null)
		{
			DBG.msg(this, RA_OVERRIDE_LIB+" = "+overrideLib);
			File[] jars = new File(overrideLib).listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return name.endsWith(".jar");
				}
			});
			if (jars == null)
				throw new FileNotFoundException(overrideLib);
			for (File jar : jars)
			{
				ucp.addURL(jar.toURI().toURL());
				DBG.msg(this, RA_OVERRIDE_LIB+" load " + jar.getName());
			}
		}
	}

	
	/**
	 * Manual check: loads a local jar, makes it the thread's context loader, initializes two
	 * classes by name and prints the package of the first.
	 */
	public static void main(String[] args) throws Exception
	{
		DBG.setEnabled(true);
		ExtensibleFrameworkClassLoader ext = new ExtensibleFrameworkClassLoader("C:/Home/CIT/deploy/VMWareAgent_deploy_file.jar");
		Thread.currentThread().setContextClassLoader(ext);
		Class clz = Class.forName("com.vmware.vim25.mo.ManagedObject", true, ext);
		Class.forName("com.vmware.vim25.mo.ServiceInstance", true, ext);
		
		if(clz == null)
			System.out.println("NOT FOUND");
		else
		{
			Object obj = ext.getPackage("com.vmware.vim25.mo").getName();
			System.out.println("Found resource "+obj);
		}
	}
	
	/**
	 * Treats the file as a component package without checking its contents; lib/ entries whose
	 * names appear in jars are not extracted.
	 */
	public ExtensibleFrameworkClassLoader(String jarFile, List jars) throws Exception
	{
		this();
		DBG.msg(this, "<init> jarFile: "+jarFile+' '+jars);
		
		this.classpathJars = jars;
		
		jarSize = new File(jarFile).length();
		loadJarFile(new FileInputStream(jarFile));
		addToList();
	}
	/**
	 * Only an archive holding components.xml, groovy.script and message.properties is unpacked and
	 * registered. Any other jar is just appended to ucp, so its classes load through the ucp
	 * branch of loadClass.
	 */
	public ExtensibleFrameworkClassLoader(String jarFile) throws Exception
	{
		this();
		DBG.msg(this, "<init> jarFile: "+jarFile);
		
		jarSize = new File(jarFile).length();
		
		URL url = new File(jarFile).toURI().toURL();
		URLClassPath cp = new URLClassPath(new URL[]{url}, null);
		
		boolean isDeployFile =
			cp.getResource("components.xml") != null &&
			cp.getResource("groovy.script") != null &&
			cp.getResource("message.properties") != null;
		
			if(isDeployFile)
			{
			loadJarFile(new FileInputStream(jarFile));
				addToList();
			}
		else
			ucp.addURL(new File(jarFile).toURI().toURL());
	}
	/**
	 * No parent; jarSize stays 0 because a stream's length is unknown.
	 */
	public ExtensibleFrameworkClassLoader(InputStream jarFileStream) throws Exception
	{
		this(null, null, jarFileStream);
	}

	public ExtensibleFrameworkClassLoader(byte[] jarFileData) throws Exception
	{
		this(null, jarFileData);
	}
	public ExtensibleFrameworkClassLoader(ExtensibleFrameworkClassLoader parent, byte[] jarFileData) throws Exception
	{
		this(parent, null, jarFileData);
	}
	public ExtensibleFrameworkClassLoader(ExtensibleFrameworkClassLoader parent, Object unused, byte[] jarFileData) throws Exception
	{
		this(parent, null, new ByteArrayInputStream(jarFileData));
		DBG.msg(this, "<init> parent: "+jarFileData);
		
		// Set after loading because the delegated constructor only knows a stream.
		jarSize = jarFileData.length;
	}

	/**
	 * Sets the parent before loadJarFile; the archive stream is read to the end and closed there.
	 */
	public ExtensibleFrameworkClassLoader(ExtensibleFrameworkClassLoader parent, Object unused, InputStream jarFileStream) throws Exception
	{
		this();
		DBG.msg(this, "<init> parent: "+jarFileStream);
		
		this.parent = parent;
		loadJarFile(jarFileStream);
		addToList();
	}

	private boolean alreadyAddToList = false;
	/**
	 * Registers this loader's two maps in the static lists; lookups then see entries of all
	 * loaders registered so far, in registration order.
	 */
	private void addToList()
	{
		if(!alreadyAddToList)
		{
			classMapList.add(classMap);
			shortNameClassMapList.add(shortNameClassMap);
		}
	}
	public ExtensibleFrameworkClassLoader(Object unusedContext, byte[] jarFileData) throws Exception
	{
		this(null, null, jarFileData);
	}
	/**
	 * Loads every archived entry except names starting with "cit." and entries rejected with
	 * ClassFormatError, then keeps those assignable to superClass.
	 */
	public Class[] getSubClasses(Class superClass) throws ClassNotFoundException
	{
		// A copy of the keys, as loading a class may add its superclass from ucp to classMap.
		Iterator it = new ArrayList(classMap.keySet()).iterator();
		String key = null;
		Class clz = null;
		List classList = new ArrayList();
		while (it.hasNext())
		{
			key = (String) it.next();
			if (key.startsWith("cit."))
				continue;
			try
			{
				// The first call defines the class and replaces its bytes in classMap;
				// ClassNotFoundException is not caught and ends the scan.
				clz = loadClass(key);
			}
			catch (ClassFormatError e)
			{
				continue;
			}
			// Also accepts superClass itself when the archive contains it.
			if (superClass.isAssignableFrom(clz))
				classList.add(clz);
		}

		return (Class[]) classList.toArray(new Class[classList.size()]);
	}

	public long getJarSize()
	{
		return jarSize;
	}
	/**
	 * Returns the live map; addExternalCITSolution copies a child's map into its parent through
	 * this.
	 */
	public Map getClassesMap()
	{
		return classMap;
	}
	/**
	 * The first registered map holding the key wins; the value may be compressed bytes or an
	 * already defined Class.
	 */
	public static Object getKeyedResourceByName(String keyResourceName)
	{
		int sz = classMapList.size();
		for (int i = 0; i < sz; i++)
		{
			Map map = (Map) classMapList.get(i);
			if (map.containsKey(keyResourceName))
				return map.get(keyResourceName);
		}
		return null;
	}

	public Map getShortNameClassesMap()
	{
		return shortNameClassMap;
	}

	public static String getKeyedResourceByShortName(String keyResourceName)
	{
		int sz = shortNameClassMapList.size();
		for (int i = 0; i < sz; i++)
		{
			Map map = (Map) shortNameClassMapList.get(i);
			if (map.containsKey(keyResourceName))
				return (String) map.get(keyResourceName);
		}
		return null;
	}

	/**
	 * Each element is {file name, file text} for one gui/ entry, in archive order.
	 */
	public String[][] getGuiPanels()
	{
		return (String[][]) guiPanels.toArray(new String[guiPanels.size()][]);
	}

	/**
	 * Call only when no further loading through this loader is expected, since loadClass and
	 * getSubClasses read classMap. The map stays reachable through the static list.
	 */
	public void releaseResources()
	{
		classMap = null;

		scriptSource = null;
	}
	public List getExternalCITLoaders()
	{
		return subCitComponents;
	}
	public String getGroovySource()
	{
		return scriptSource;
	}
	public void setGroovySource(String newExtensionsCode)
	{
		scriptSource = newExtensionsCode;
	}
	/**
	 * Entries kept in classMap are not visible here; only ucp and then the standard ClassLoader
	 * lookup through the system loader are searched.
	 */
	public URL getResource(String name)
	{
		DBG.msg(this, "getResource "+technicalName+": "+name);
		
		URL url = null;
		Resource res = ucp.getResource(name);
		if(res != null)
			url = res.getURL();
		else
			url = super.getResource(name);
		
		DBG.msg(this, "getResource "+technicalName+": "+name+' '+url);
		return url;
	}
	/**
	 * Opens the URL from getResource; an I/O failure is logged and reported as null, the same as a
	 * missing resource.
	 */
	public InputStream getResourceAsStream(String name)
	{
		DBG.msg(this, "getResourceAsStream "+technicalName+": "+name);
		URL res = getResource(name);
		if (res == null)
			return null;

		try
		{
			return res.openStream();
		}
		catch (IOException e)
		{
			DBG.msg(this, "getResourceAsStream: "+name+' '+e.getMessage());
			return null;
		}
	}

	public GroovyScriptObj getGroovyScriptObj() throws IOException, ClassNotFoundException
	{
		return groovyScriptObj;
	}

	/**
	 * Adds another archive to this loader. Keys already in classMap are kept, descriptor and
	 * script fields are overwritten, and the maps are not registered again.
	 */
	public void loadJarfileData(byte[] data) throws Exception
	{
		DBG.msg(this, "loadJarfileData");
		loadJarFile(new ByteArrayInputStream(data));
	}
	/**
	 * Reads the current zip entry only; ZipInputStream.available reports 0 once that entry is
	 * exhausted, which ends the loop.
	 */
	private byte[] unzip(ZipInputStream is) throws Exception
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		while (is.available() > 0)
		{
			int ret = is.read(b);
			if (ret == -1)
				break;
			bout.write(b, 0, ret);
		}
		return bout.toByteArray();
	}

	/**
	 * Returns true when fwVersion is at least requiredVersion. A suffix from the first '-' (or
	 * '+', when there is no '-') is dropped, up to three dotted numbers are compared, and missing
	 * parts count as 0. Example: "12.1" against "12.3.0-b7" gives [12,1,0] vs [12,3,0], and 1 < 3,
	 * so true. "12.3.1" against "12.3" is false. A non-numeric part is logged as an internal error
	 * and yields false.
	 */
	public static boolean checkFwVersions(String requiredVersion, String fwVersion)
	{
		boolean ok = false;

		try
		{
			int dash = fwVersion.indexOf('-');
			if (dash > 0)
				fwVersion = fwVersion.substring(0, dash);
			else
			{
				int plus = fwVersion.indexOf('+');
				if (plus > 0)
					fwVersion = fwVersion.substring(0, plus);
			}

			String[] req = requiredVersion.split("\\.");
			String[] fw = fwVersion.split("\\.");
			int[] reqInts = new int[3];
			int[] fwInts = new int[3];

			for (int i = 0; i < req.length && i < 3; i++)
				reqInts[i] = Integer.parseInt(req[i]);
			for (int i = 0; i < fw.length && i < 3; i++)
				fwInts[i] = Integer.parseInt(fw[i]);

			// The first differing part decides; all three equal falls through to true.
			for (int i = 0; i < 3; i++)
				if (reqInts[i] != fwInts[i])
					return reqInts[i] < fwInts[i];

			ok = true;
		}
		catch (NumberFormatException e)
		{
			IllegalArgumentException ex = new IllegalArgumentException(
					requiredVersion + ' ' + fwVersion);
			ex.initCause(e);
			ErrorMsg.msg(Errno.INTERNAL, ex);
		}

		return ok;
	}

	private void loadJarFile(InputStream in) throws Exception
	{
		DBG.msg(this, "loadJarFile(InputStream in)");
		
		ZipInputStream zipStream = new ZipInputStream(in);
		ZipEntry entry = null;
		try
		{
			while ((entry = zipStream.getNextEntry()) != null)
			{
				String entryName = entry.getName();
				if (entryName.endsWith("/")) //ignore folder entries
					continue;

				if (entryName.equals("components.xml"))
				{
					// getDataFile stops at the end of the current entry and leaves the archive
					// stream open for getNextEntry; the bytes are decoded with the platform
					// charset.
					componentsXml = new String(getDataFile(zipStream, false));
					cXml = parseComponentsXml(componentsXml);
					
					String requiredVer = getRequiredFwVersion();
					String fwVer = ShowBuildInfo.getInfo("/RA_version.txt");
					if (!checkFwVersions(requiredVer, fwVer))
						throw new InvalidRAVersionException(cXml.getName(),
								fwVer, requiredVer);
				}
				else if (entryName.equals("message.properties"))
					this.messageProperties = new String(getDataFile(zipStream, false));
				else if (entryName.equals("BuildInfo.txt"))
					this.buildInfo = new String(getDataFile(zipStream, false));
				else if (entryName.equals("groovy.script"))
				{
					byte[] ar = getDataFile(zipStream, false);
					scriptSource = new String(ar);
				}
				else if (entryName.startsWith("extcit/"))
				{
					DBG.msg(this, "loadSubCitFile "+entryName);
					// A nested package becomes a child loader with this loader as parent, and its
					// classes are merged into classMap.
					loadSubCitFile(unzip(zipStream));
				}
				else if (entryName.startsWith("lib/"))
				{
					String name = new File(entryName).getName();
					if(classpathJars.contains(name))
						DBG.msg(this, "IDE- skipping " + entryName);
					else
					{
						DBG.msg(this, "loadSubJarFile "+entryName);
						loadSubJarFile(entry, zipStream, entryName.endsWith(".jar"));
					}
				}
				else if (entryName.startsWith("gui/"))
				{
					byte[] data = getDataFile(zipStream, false);
					String name = new File(entryName).getName();
					guiPanels.add(new String[]{name, new String(data)});
					DBG.msg(this, "panel "+name);
				}
				else
				{
					DBG.msg(this, "resource "+entryName);
					
					// Closing the gzip stream writes its trailer; without that, unZipClass would
					// later get an incomplete stream.
					ByteArrayOutputStream classOut = new ByteArrayOutputStream();
					GZIPOutputStream gout = new GZIPOutputStream(classOut);
					int ret = 0;
					byte[] b = new byte[1024];

					while (zipStream.available() > 0)
					{
						ret = zipStream.read(b);
						if (ret == -1)
							break;
						gout.write(b, 0, ret);
					}

					gout.flush();
					gout.close();

					// For example "com/x/Foo.class" becomes "com.x.Foo", and "img/logo.png"
					// becomes "img.logo.png"; backslashes are converted as well.
					String className = entryName;
					className = className.replaceAll("/", ".");
					className = className.replaceAll("\\\\", ".");
					if (className.endsWith(".class"))
						className = className.substring(0, className.length() - 6);
					
					// The first value for a name is kept, so a later entry with the same dotted
					// name does not replace it.
					if (!classMap.containsKey(className))
						classMap.put(className, classOut.toByteArray());
				}
			}
		}
		finally
		{
			zipStream.close();
		}
	}

	/**
	 * Sets technicalName and a fresh GroovyScriptObj named after the component. A type of AGENT or
	 * CONNECTION selects CITAgent or CITConnection as the script's base class.
	 */
	private ComponentsXml parseComponentsXml(String componentsXml) throws Exception
	{
		ComponentsXml cXml = new ComponentsXml(componentsXml);
		technicalName = cXml.getName();
		DBG.msg("parseComponentsXml " + technicalName);
		
		groovyScriptObj = new GroovyScriptObj();
		groovyScriptObj.scriptName = technicalName;

		String type = cXml.getComponent().getProperty("type");
		if ("AGENT".equals(type))
			groovyScriptObj.inheritanceClass = CITAgent.class;
		else if ("CONNECTION".equals(type))
			groovyScriptObj.inheritanceClass = CITConnection.class;

		groovyScriptObj.inheritanceClassName = groovyScriptObj.inheritanceClass.getName();

		return cXml;
	}
	/**
	 * Reads until read returns -1. The input is closed only when closeFile is set, which callers
	 * do for standalone streams but not for zip entries.
	 */
	private byte[] getDataFile(InputStream zipIn, boolean closeFile)
			throws Exception
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[1024];
			int ret = zipIn.read(buf);
			while (ret != -1)
			{
				bout.write(buf, 0, ret);
				ret = zipIn.read(buf);
			}
		}
		finally
		{
			bout.close();
			if (closeFile)
				zipIn.close();
		}
		return bout.toByteArray();
	}
	/**
	 * putAll overwrites existing keys with the child's entries. A byte entry copied here is
	 * defined by this loader on its own, independently of the child.
	 */
	public void addExternalCITSolution(ExtensibleFrameworkClassLoader loader) throws Exception
	{
		subCitComponents.add(loader);
		classMap.putAll(loader.getClassesMap());
	}
	/**
	 * Removes only the first child whose script name is a prefix of name; classes already merged
	 * into classMap stay. Any exception is printed and swallowed.
	 */
	public void removeExternalCITSolution(String name)
	{
		try
		{
			ExtensibleFrameworkClassLoader l = null;
			for (int i = 0; i < subCitComponents.size(); i++)
			{
				l = (ExtensibleFrameworkClassLoader) subCitComponents.get(i);
				if (name.startsWith(l.groovyScriptObj.scriptName))
				{
					subCitComponents.remove(i);
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * An empty nested archive is ignored.
	 */
	private void loadSubCitFile(byte[] data) throws Exception
	{
		if (data.length == 0)
			return;
		ExtensibleFrameworkClassLoader loader = new ExtensibleFrameworkClassLoader(this, null, data);

		subCitComponents.add(loader);
		classMap.putAll(loader.getClassesMap());
	}

	private void loadSubJarFile(ZipEntry nextEntry, ZipInputStream zipStream, boolean isJarfile)
			throws Exception
	{
		byte[] jarBytes = unzip(zipStream);
		
		if(isJarfile)
		{
			File webServiceJarDir = null;
			File innerJarBaseDir = new File("./inner_jarfiles");
			File innerJarDir = new File(innerJarBaseDir, cXml.getName());
			// Rejects component names that would resolve outside inner_jarfiles, such as "../x".
			if (!isInsideDirectory(innerJarBaseDir, innerJarDir))
				throw new IOException("Invalid component name: " + cXml.getName());
			// For this component name, each jar is also copied straight into inner_jarfiles.
			if ("WebService".equals(cXml.getName()))
				webServiceJarDir = innerJarDir.getParentFile();
			
			//Delete the inner jar folder only on first write
			if (extJarFileWriteCnt == 0)
				FileUtil.deleteDirectory(innerJarDir.getParentFile());
			
			innerJarDir.mkdirs();
			File jarFile = new File(innerJarDir, new File(nextEntry.getName()).getName());
			FileOutputStream fout = new FileOutputStream(jarFile);
			fout.write(jarBytes);
			fout.close();
			if(overrideLib == null)
				ucp.addURL(jarFile.toURI().toURL()); // don't add if override
			
			if(webServiceJarDir != null)
			{
				jarFile = new File(webServiceJarDir, new File(nextEntry.getName()).getName());
				fout = new FileOutputStream(jarFile);
				fout.write(jarBytes);
				fout.close();
			}
				
			extJarFileWriteCnt++;
		}
		
		if (jarBytes.length == 0)
			return;
		
		
		if (this.extJarFileMapLength == null)
			extJarFileMapLength = new HashMap();
		
		this.extJarFileMapLength.put(nextEntry.getName(), new Long(jarBytes.length));
		loadSubJarFile(nextEntry.getName(), jarBytes);
	}

	/**
	 * The appended separator keeps a sibling such as ".../inner_jarfilesX" from matching
	 * ".../inner_jarfiles". It also rejects the base directory itself, whose canonical path lacks
	 * the trailing separator.
	 */
	private static boolean isInsideDirectory(File base, File child) throws IOException
	{
		String basePath = base.getCanonicalPath() + File.separator;
		return child.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns 0 for names never recorded, including empty lib/ entries.
	 */
	public long getExternalJarFileLength(String name)
	{
		Object length = this.extJarFileMapLength == null ? null : this.extJarFileMapLength.get(name);
		if (length == null)
			return 0;
		return ((Long) length).longValue();
	}
	/**
	 * Reads a jar from disk only to add its manifest to jarInfo; it does not make the jar's
	 * classes loadable.
	 */
	public void loadSubJarFile(String fileName) throws Exception
	{
		String name = new File(fileName).getName();
		loadSubJarFile(name, getDataFile(new FileInputStream(fileName), true));
	}
	/**
	 * Appends "jar : <name>" and then "  key : value" lines for each main manifest attribute. The
	 * first attribute therefore lands on the header's line, and a blank line follows.
	 */
	private void loadSubJarFile(String name, byte[] jarBytes) throws Exception
	{
		JarInputStream jis = new JarInputStream(new ByteArrayInputStream(jarBytes));
		Manifest mf = jis.getManifest();
		if (mf == null)
			return;
		
		Attributes attrs = mf.getMainAttributes();
		if (attrs != null)
		{
			jarInfo.append("jar : " + name);
			Iterator iter = attrs.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<Attributes.Name, String> entry = (Map.Entry)iter.next();
				jarInfo.append("  " + entry.getKey() + " : " + entry.getValue() + '\n');
			}
		}
		jarInfo.append('\n');
		
		jis.close();
	}

	/**
	 * Does not delegate to a parent first: classes in classMap or on ucp win over same-named
	 * classes of the application loader. The two lookups run under the loader's lock; the
	 * fallbacks run outside it.
	 */
	protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		Class clazz = null;
		String className = name;
		
		synchronized(this)
		{
			// Resource entries are compressed bytes too, so asking for one by name makes
			// defineClass throw ClassFormatError, which is not caught here.
			Object entry = classMap.get(name);
			// A class stored in the package is still gzip-compressed bytes until first loaded.
			if (entry instanceof byte[])
			{
				try
				{
					byte[] b = unZipClass((byte[]) entry);
					entry = defineClass(name, b, 0, b.length);
				}
				catch (IOException e)
				{
					throw new ClassNotFoundException(name, e);
				}
				// Replacing the bytes with the Class matters because defining the same name twice
				// in one loader throws LinkageError.
				classMap.put(name, entry);
			}
			clazz = (Class) entry;
			if(clazz != null)
				return clazz;
			
			// For example "a.b.C" is looked up as "a/b/C.class".
			String resName = name.replace('.', '/')+".class";
			Resource res = ucp.getResource(resName, false);
			if(res != null)
			{
				try
				{
					byte[] b = res.getBytes();
					clazz = defineClass(name, b, 0, b.length);
					classMap.put(name, clazz);
					
					DBG.msg(this, "loadClass "+name+' '+res.getURL());
					
					String packageName = name.substring(0, name.lastIndexOf('.'));
					if(getPackage(packageName) == null)
					{
						definePackage(packageName, null, null, null, null, null, null, null);
						DBG.msg(this, "Package added: "+packageName);
					}
					else
						DBG.msg(this, "Package already exists: "+packageName);
					
					return clazz;
				}
				catch (IOException e)
				{
				}
			}
		}
		
		// Any failure of the fallback loader, errors included, is ignored so the remaining sources
		// get a turn.
		try
		{
			clazz = jnlpClassLoader.loadClass(className);
		}
		catch (Throwable e)
		{
		}
		if (clazz != null)
			return clazz;

		// Array names such as "[Lcom.x.Foo;" are reduced to "com.x.Foo", which is loaded so Foo[]
		// can be built from a zero-length instance.
		if (className.startsWith("[L"))
		{
			className = className.substring(2);
			className = className.substring(0, className.length() - 1);
			Class s = loadClass(className);
			return Array.newInstance(s, 0).getClass();
		}

		// Each child is asked in list order, and the first success wins; every failure is
		// swallowed.
		int sz = subCitComponents.size();
		for (int i = 0; i < sz; i++)
		{
			ExtensibleFrameworkClassLoader loader = (ExtensibleFrameworkClassLoader) subCitComponents.get(i);
			try
			{
				Class cls = loader.loadClass(name);
				return cls;
			}
			catch (Exception e)
			{
			}
		}
		throw new ClassNotFoundException(name);
	}

	/**
	 * Inflates a classMap entry; GZIPInputStream.available returns 0 only after the end of the
	 * compressed data.
	 */
	private byte[] unZipClass(byte[] jarData) throws IOException
	{
		ByteArrayInputStream bin = new ByteArrayInputStream(jarData);
		GZIPInputStream zin = new GZIPInputStream(bin);
		ByteArrayOutputStream classOut = new ByteArrayOutputStream();

		byte[] ar = new byte[1024];
		int ret = 0;
		while (zin.available() > 0)
		{
			ret = zin.read(ar);
			if (ret != -1)
				classOut.write(ar, 0, ret);
		}

		return classOut.toByteArray();
	}

	public Class loadClass(String name) throws ClassNotFoundException
	{
		return loadClass(name, false);
	}

	public void finalize() throws Throwable
	{
		super.finalize();
	}
	/**
	 * Caches the result of the first call. XML properties format is tried first, with plain
	 * key=value format as the fallback. Entries whose value StringUtil.stringOf maps to null are
	 * removed.
	 */
	public Properties getMessageProperties() throws IOException
	{
		if (messageProps != null)
			return messageProps;
		messageProps = new Properties();
		try
		{
			messageProps.loadFromXML(new ByteArrayInputStream(messageProperties.getBytes()));
		}
		catch (Exception e)
		{
			messageProps.load(new ByteArrayInputStream(messageProperties.getBytes()));
		}
		
		Iterator iter = messageProps.keySet().iterator();
		while (iter.hasNext())
		{
			Object key = iter.next();
			if (StringUtil.stringOf(messageProps.get(key)) == null)
				iter.remove();
		}
		
		return messageProps;
	}
	public String getBuildInfo()
	{
		return this.buildInfo +'\n'+ this.jarInfo;
	}
	/**
	 * Needs components.xml to have been parsed. The default "0" becomes [0,0,0] in
	 * checkFwVersions, which any numeric framework version satisfies.
	 */
	public String getRequiredFwVersion()
	{
		String s = cXml.getRAVersion();
		if(s == null)
			s = "0";
		return s;
	}

	/**
	 * Returns only the major part: "12.3" gives 12 and "7" gives 7. An unparsable value leaves
	 * 999.
	 */
	public int getRequiredRaVersion()
	{
		int requiredVersion = 999;
		String s = getRequiredFwVersion();
		
		try
		{
			int n = s.indexOf('.');
			if(n > 0)
				s = s.substring(0, n);
			requiredVersion = Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			IOException ex = new IOException(s);
			ex.initCause(e);
		}
		return requiredVersion;
	}

	public String getMessagePropertiesString()
	{
		return messageProperties;
	}
	public String getComponentsXml()
	{
		// Fills empty localized display names with the English one in a parsed copy; the stored string is returned
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are turned off, so entity declarations in the package's XML are
			// not resolved from outside sources.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource( new StringReader(this.componentsXml) ));
			
			NodeList nodeList = doc.getElementsByTagName("component");
			Element componentElement = (Element)nodeList.item(0);
			nodeList = componentElement.getElementsByTagName("name");
			String defaultName= null;
			String displayName =null;
			String lang = null;
			Element eName =null;
			int n = nodeList.getLength();
			for(int i=0;i<n;i++)
			{
				eName = (Element)nodeList.item(i);
				lang = eName.getAttribute("lang");
				displayName = eName.getAttribute("displayName");
				
				// defaultName is set only once an "en" name has been seen, so an empty name that
				// comes before it gets a null fill.
				if("en".equals(lang))
					defaultName = displayName;
				else
				{
					if(StringUtil.stringOf(displayName) == null)
						eName.setAttribute("displayName", defaultName);
				}
			}
		}
		catch(Exception e)
		{
			ErrorMsg.msg(Errno.INTERNAL, e);
		}
		
		return this.componentsXml;
	}

	/**
	 * Builds a loader from package files on the class path of jnlpClassLoader instead of an
	 * archive, with the same version check as loadJarFile. classMap stays empty and is not
	 * registered, so classes come through the fallback in loadClass.
	 */
	public static ExtensibleFrameworkClassLoader loadDebugSolution() throws Exception
	{
		ExtensibleFrameworkClassLoader l = new ExtensibleFrameworkClassLoader();
		
		InputStream stream = jnlpClassLoader.getResourceAsStream("components.xml");
		if (stream == null)
			throw new FileNotFoundException("components.xml");
		l.componentsXml = new String(l.getDataFile(stream, true));
		l.cXml = l.parseComponentsXml(l.componentsXml);
		
		String requiredVer = l.getRequiredFwVersion();
		String fwVer = ShowBuildInfo.getInfo("/RA_version.txt");
		if (!checkFwVersions(requiredVer, fwVer))
			throw new InvalidRAVersionException(l.cXml.getName(), fwVer, requiredVer);

		stream = jnlpClassLoader.getResourceAsStream("message.properties");
		if (stream == null)
			throw new FileNotFoundException("message.properties");
		l.messageProperties = new String(l.getDataFile(stream, true));

		stream = jnlpClassLoader.getResourceAsStream("BuildInfo.txt");
		if (stream == null)
			throw new FileNotFoundException("BuildInfo.txt");
		l.buildInfo = new String(l.getDataFile(stream, true));

		stream = jnlpClassLoader.getResourceAsStream("groovy.script");
		byte[] ar = l.getDataFile(stream, true);
		l.scriptSource = new String(ar);
		
		return l;
	}
}
