/*
 * Reads a component descriptor XML into Properties: the values of the "component" element, its
 * display names, and the root element's version. For AGENT components it also builds one
 * Properties set per subComponent (run types) and per connectionComponent, each keyed by its
 * technicalName. The getDisplayName overloads pick a localized name from the DISPLAY_NAME_<lang>
 * entries. They fall back from the full locale to language_country, then language, then English,
 * and finally to the technical name.
 */
package com.uc4.extensibility.util;

import com.uc4.be.xml.XmlDocReader;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

public class ComponentsXml {

	/**
	 * The key under which the root element's version is stored in the component properties.
	 */
	protected static final String RA_VERSION = "RA_version";
	
    protected static final String TECHNICAL_NAME = "technicalName";
    protected static final String TECHNICAL_NAME_UPPER = "technicalNameUpperCase";
    protected XmlDocReader reader;
    /**
     * This field and the other run-type and connection fields stay null unless the component type
     * is AGENT.
     */
    protected String[] runTypeNames;
    protected String[] connectionNames;
	protected Properties component;
    protected Map<String, Properties> runTypes;
    protected Map<String, Properties> connections;

	public ComponentsXml(String xml) throws Exception {
	    reader = new XmlDocReader(xml);
	    Element node = reader.getElement("component");

	    component = XmlDocReader.getProperties(node);
	    component.putAll(getDisplayNames(node));

	    String frameworkVersion = XmlDocReader.getValue(reader.getDocuemnt().getDocumentElement(), "version");
	    if (frameworkVersion != null)
	        component.setProperty(RA_VERSION, frameworkVersion);

	    // A missing type property throws NullPointerException here.
	    if (component.getProperty("type").equals("AGENT")) {
	        List<Element> runTypeNodes = reader.getElements("subComponent");
	    
	        runTypeNames = new String[runTypeNodes.size()];
	        runTypes = new HashMap<String, Properties>();
	        for (int i = 0, n = runTypeNames.length; i < n; i++) {
	            node = runTypeNodes.get(i);
	            Properties p = XmlDocReader.getProperties(node);
	            // A duplicate technicalName keeps both entries in the name array, but the map
	            // holds only the later Properties.
	            runTypeNames[i] = p.getProperty(TECHNICAL_NAME);
	            runTypes.put(runTypeNames[i], p);
	
	            // Display names are added after the map entry is made, but the map holds this same
	            // Properties object, so they appear there too.
	            p.putAll(getDisplayNames(node));
	        }
	
	
	        List<Element> connNodes = reader.getElements("connectionComponent");
	    
	        connectionNames = new String[connNodes.size()];
	        connections = new HashMap<String, Properties>();
	        for (int i = 0, n = connectionNames.length; i < n; i++) {
	            node = connNodes.get(i);
	            Properties p = XmlDocReader.getProperties(node);
	            connectionNames[i] = p.getProperty(TECHNICAL_NAME);
	            connections.put(connectionNames[i], p);
	
	            p.putAll(getDisplayNames(node));
	        }
	    }
	}

    public String getName() {
           return component.getProperty(TECHNICAL_NAME);
    }

	/**
	 * Each child "name" element that has a displayName becomes DISPLAY_NAME_<lang>; for example,
	 * lang "de" gives DISPLAY_NAME_de. Entries without a displayName are skipped, and a later
	 * entry with the same lang replaces an earlier one.
	 */
	protected Properties getDisplayNames(Element parent) {
	    Properties names = new Properties();
	    List<Element> displayNameNodes = XmlDocReader.getElements(parent, "name");
	    for (int i = 0, n = displayNameNodes.size(); i < n; i++) {
	        Properties p = XmlDocReader.getProperties(displayNameNodes.get(i));
	        String displayName = p.getProperty("displayName"); 
	        if (displayName != null)
	            names.setProperty("DISPLAY_NAME_" + p.getProperty("lang"), displayName); 
	       }
	    return names;
	}
	public String[] getRunTypeNames() {
	    return runTypeNames;
	}
	public Properties getComponent() {
	    return component;
	}

	public String getRAVersion() {
	    return component.getProperty(RA_VERSION);
	}

	public String getDisplayName() {
	    return getDisplayName(null, (Locale)null);
	}

	public String getDisplayName(String runTypeName) {
	    return getDisplayName(runTypeName, (Locale)null);
	}

	public String getDisplayName(String runTypeName, String localeName) {
	    Locale locale = null;
	    if (localeName == null) {
	        locale = Locale.getDefault();
	    } else {
	    	// A name such as "de_AT" is split into language, country and variant.
	    	String[] parts = localeName.split("_", 3);
	    	// For example, "de" gives language de with an empty country and variant.
	    	locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	    }
	    return getDisplayName(runTypeName, locale);
	}

	public String getDisplayName(String runTypeName, Locale locale) {
	    if (locale == null) {
	        locale = Locale.getDefault();
	    }
	    String displayName = runTypeName;
	    Properties props = null;
	    if (runTypeName == null) {
	        displayName = component.getProperty(TECHNICAL_NAME);
	        props = component;
	    } else {
	        // runTypes is filled only for AGENT components, and an unknown runTypeName leaves
	        // props null.
	        props = runTypes.get(runTypeName);
	    }
	    // For locale de_AT the keys tried are DISPLAY_NAME_de_AT twice (full form, then
	    // language_country), then DISPLAY_NAME_de, then DISPLAY_NAME_en. With locale de, the
	    // country key becomes DISPLAY_NAME_de_ because the country is empty.
	    String fullName = props.getProperty("DISPLAY_NAME_" + locale.toString());
	    String countryName = props.getProperty("DISPLAY_NAME_" + locale.getLanguage() + '_' + locale.getCountry());
	    String langName = props.getProperty("DISPLAY_NAME_" + locale.getLanguage());
	    String defaultName = props.getProperty("DISPLAY_NAME_en");
	    if (fullName != null) {
	        displayName = fullName;
	    } else if (countryName != null) {
	        displayName = countryName;
	    } else if (langName != null) {
	        displayName = langName;
	    } else if (defaultName != null) {
	        displayName = defaultName; }
	    // If no key matches, a component returns its technical name and a run type returns the
	    // name it was asked for.
	    return displayName;
	}

	public String[] getConnectionNames() {
	    return connectionNames;
	}

	public Map<String, Properties> getConnections() {
	    return connections;
	}

}
