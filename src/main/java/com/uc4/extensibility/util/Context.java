/*
 * Static settings fixed once at class load: the framework's major version taken from the
 * RA_version.txt build info, the tmp and deploy directories, and an optional SVN directory. Each
 * directory comes from an RA_<name> system property, then the environment variable of the same
 * name, and otherwise from a folder under user.home/UC4/RA.
 */
package com.uc4.extensibility.util;

import com.uc4.be.util.ShowBuildInfo;

import java.io.File;

public class Context
{
	public static final String tmpDir ;
	public static final  String deployDir;
	private static final  String userDir ;
	public static final String svnDir;
	public static final int RA_VERSION;
	public static final String RA_FULL_VERSION;

    static
	{
		String raVersion       = "";
		String raFullVersion   = "";
		
		// FIND RA VERSION
		try
		{
			raVersion = ShowBuildInfo.getInfo("/RA_version.txt");
			
			raFullVersion = raVersion;
			
			// For "12.3.1", RA_FULL_VERSION keeps the whole string while RA_VERSION becomes 12. A
			// version that does not parse as an integer makes parseInt throw, and class loading
			// fails.
			if        ( raVersion.indexOf('.') > 0) 
			{
				raVersion = raVersion.substring(0,raVersion.indexOf('.'));
			}
		}
	    catch (Exception ex)
	    {
	        // If the build info cannot be read, the JVM exits with status 1.
	        ex.printStackTrace();
	        System.exit(1);
	    }
		
		RA_VERSION      = Integer.parseInt(raVersion);
		RA_FULL_VERSION = raFullVersion;
		
		String raDir = System.getProperty("user.home") + File.separator + "UC4" + File.separator + "RA" + File.separator;
		
		// userDir must be assigned before getDir runs, because getDir builds its defaults from it.
		userDir  = raDir;
		tmpDir    = getDir("TMP", "tmp");
		deployDir = getDir("DEPLOY", "deploy");	
		
		String svnPath = System.getProperty("RA_SVN", System.getenv("RA_SVN"));
		if (svnPath!=null) {
			File dir = new File(svnPath);
			if (dir.exists()) {
			} else {
				svnPath = null;
			}
			// A path that is missing, or that names an empty directory, leaves svnDir null.
			if (dir.exists() && dir.list().length==0) {
				svnPath = null;
			}
		}
		svnDir = svnPath;
	}

	private static String getDir(String property, String dir) {
		String path = System.getProperty("RA_"+property, System.getenv("RA_" + property));
		if (path==null) {
			path = Context.userDir + dir;
		}
		return path;
	}

	public static String currentLoadDir     = null;
	
}
