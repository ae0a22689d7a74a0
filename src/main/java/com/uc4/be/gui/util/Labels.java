/*
 * Singleton label source that loads its own resource bundle when the class loads. It exposes
 * static helpers that add more bundles and translate strings through the shared instance.
 */
package com.uc4.be.gui.util;

import java.util.Locale;

public class Labels extends AbstractLabels {

	/**
	 * Must be initialised before the static block below, since static initialisers run in textual
	 * order; otherwise addResource would call through a null instance.
	 */
	private static AbstractLabels instance = new Labels();

	static {
		addResource("com.uc4.be.gui.util.Labels");
	}

	private Labels() {
	}

	public static void addResource(String resourceName) {
		instance.addContents(resourceName, Locale.getDefault());
	}

	public static void addResource(Class clazz, String resourceName) {
		instance.addResource(clazz, resourceName, Locale.getDefault());
	}

	/**
	 * return the singleton instance of this class
	 */
	public static AbstractLabels getInstance() {
		return instance;
	}

	public static String xlate(String prefix, String s) {
		return getInstance().translate(prefix, s);
	}

	public static String xlate(String s) {
		return getInstance().translate(s);
	}

}
