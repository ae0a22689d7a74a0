/*
 * Serializable record of one Groovy script's details: name, version, the class it extends, display
 * and group names, chosen locales and message data. All fields are public and are set directly by
 * callers.
 */
package com.uc4.extensibility.domainobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GroovyScriptObj implements Serializable {

	static final long serialVersionUID = 1;

	public int requiredRAFrameworkVersion;

	public String scriptName;

	public String version;

	public String inheritanceClassName;

	public Class inheritanceClass;

	public Map citComponentMessagesMap;

	public List selectedLocales = new ArrayList();

	public Properties messageProperties;

	public String displayName;

	public String groupName;

	public String toString() {
		// With scriptName "A" and inheritanceClassName "B" this gives "A extends B"; a null field
		// prints as "null".
		return scriptName + " extends " + inheritanceClassName;
	}
}
