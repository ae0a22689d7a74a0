package com.uc4.be.gui.util;

import com.uc4.be.gui.images.ImageBase;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Static loader and cache for PNG images and icons found as class-path resources under registered
 * directories.
 */
public class Icons {

	/**
	 * Keys are classes and values are their directories ending in '/'. HashMap iteration order
	 * decides which directory is searched first.
	 */
	private static Map iconPathMap = new HashMap();
	protected static HashMap iconMap;
	/** Images apart from icons, as one name may be asked for as both. */
	private static HashMap imageMap = new HashMap();

	static {
		// set default dir for ICONS.
		addIconPath(ImageBase.class);
		// Loaded entries stay for the life of the class; nothing is ever removed.
		iconMap = new HashMap();
	}

	/**
	 * set directory to search icons.
	 * 
	 * @param clazz
	 *            class used to load the resources
	 * @param iconDir
	 *            a directory
	 */
	public static void addIconDir(Class clazz, String iconDir) {
		// A trailing '/' is added so the file name can be appended directly; for example, "img"
		// becomes "img/".
		if (!iconDir.endsWith("/")) {
			iconDir = iconDir + '/';
		}
		iconPathMap.put(clazz, iconDir);
	}

	public static void addIconPath(Class clazz){
		// Example: class a.b.ImageBase gives "/a/b/", an absolute resource path to the class's
		// package.
		String dir=clazz.getName().replace('.','/');
		dir=dir.substring(0,dir.lastIndexOf('/')+1);
		addIconDir(clazz,	'/'+dir);
	}
	
	/**
	 * Return an image for the given name. The name without any suffix and <br>
	 * <b>has to exist in that directory and package:</b>
	 * <code>mypackage/images/MyImage<b>.png</b></code>
	 * 
	 * @param imageBaseName
	 *            the icon name without the '.png' and path
	 * @return an image object
	 */
	public static Image getImage(String imageBaseName) {
		if (imageBaseName == null) {
			return null;
		}

		Image image = (Image) imageMap.get(imageBaseName);
		if (image == null) {
			byte[] data = getData(imageBaseName, ".png");
			if (data != null) {
				image = Toolkit.getDefaultToolkit().createImage(data);
				// Only found images are cached, so a missing name is searched again on every call.
				imageMap.put(imageBaseName, image);
			}
			else {
				DBG.msg(Icons.class, "missing " + imageBaseName);
			}
		}

		return image;
	}

	/**
	 * Return an icon for the given name. The name without any suffix and <br>
	 * <b>has to exist in that directory and package:</b>
	 * <code>mypackage/images/MyIcon<b>.png</b></code>
	 * 
	 * @param iconName
	 *            the icon name without the '.png' and path
	 * @return an icon object
	 */
	public static Icon getIcon(String iconName) {
		if (iconName == null) {
			return null;
		}

		Icon icon = (Icon) iconMap.get(iconName);
		if (icon == null) {
			byte[] data = getData(iconName, ".png");
			if (data != null) {
				icon = new ImageIcon(data);
				iconMap.put(iconName, icon);
			}
			else {
				DBG.msg(Icons.class, "missing " + iconName);
			}
		}

		return icon;
	}

	/**
	 * iconState is appended to the name; for example, "save" and "_dis" give "save_dis".
	 */
	public static Icon getIcon(String iconName, String iconState) {
		return getIcon(iconName + iconState);
	}

	private static byte[] getData(String baseName, String suffix) {
		byte[] data = null;
		// a name that already has an extension gets no suffix
		if (baseName.indexOf('.') > 0) {
			suffix = "";
		}

		String name = baseName + suffix;
		InputStream is;
		Iterator iter = iconPathMap.keySet().iterator();
		Class clazz;
		while (iter.hasNext()) {
			clazz = (Class) iter.next();
			is = clazz.getResourceAsStream((String) iconPathMap.get(clazz)
					+ name);
			if (is == null) {
				continue;
			}

			byte[] buf = new byte[8192];
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try {
				int n = 0;
				while ((n = is.read(buf, 0, buf.length)) > 0) {
					bout.write(buf, 0, n);
				}
				data = bout.toByteArray();
			}
			catch (IOException e ) {
				// A read failure is reported and yields null, and the search still stops at this
				// directory.
				data = null;
				ErrorMsg.msg(Errno.INTERNAL,e);
			}
			finally {
				try {
					is.close();
				}
				catch (IOException e) {
				}
			}
			// the first directory that has the resource wins
			break;
		}

		return data;
	}

}
