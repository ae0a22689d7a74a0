/*
 * Loads the builderproperties.xml resource once, when the class initializes, and parses it with
 * SAX into static lookup tables that the static getters read. The handler tracks the current
 * control or propertyValues element, and endElement clears that context. Property tags add names
 * to the current control, or values to the current value list. A commonProperties section gathers
 * names that a control can copy in. Properties marked language="true" are also indexed by short
 * control type for isLanguageProperty.
 */
package com.uc4.be.guibuilder.main;

import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.TBG;
import com.uc4.be.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * BuildPropertyReader is for reading a XML where you can define
 * the properties that you can change on a certain control. You can add
 * properties and set it's value.
 *
 */

public class BuildPropertyReader {
	/**
	 * True only between the start and end of a commonProperties element, so that property tags
	 * inside it go to the shared list.
	 */
	private static boolean commonProperties = false;
	private static List commonPropertyList = new ArrayList();
	/**
	 * Each entry is an Object[2] holding the full control type string and that control's property
	 * name list.
	 */
	private static List controlList = new ArrayList();
	private static Map propertyValuesMap = new HashMap();
	private static Map propertyValuesAttrMap = new HashMap();
	private static List addPropertyIfList = new ArrayList();
	private static Map languagePropertyMap;

	static {
		try {
			// The resource is resolved relative to this class's package, and any failure is
			// reported through ErrorMsg instead of stopping class loading.
			InputStream is = (BuildPropertyReader.class).getResourceAsStream("builderproperties.xml");
			new BuildPropertyReader(is);
		} catch (Throwable e) {
			ErrorMsg.msg(Errno.INTERNAL, e);
		}
	}
	/**
	 * Parse handler for the builderproperties.xml
	 */
	private final static class ParseHandler extends DefaultHandler {
		/**
		 * Receives the names or values of the current control or propertyValues element, and is
		 * set to null when that element ends.
		 */
		private List nodePropertyList;
		private String controlType;

		public void startElement(String namespace, String localname, String tagName, Attributes attr) {
			try {
				if (tagName.equals("addpropertyif")) {
					String[] ar = new String[2];
					ar[0] = attr.getValue("type");
					ar[1] = attr.getValue("name");
					addPropertyIfList.add(ar);
				} else if (tagName.equals("commonProperties")) {
					commonProperties = true;
				} else if (commonProperties && tagName.equals("property")) {
					commonPropertyList.add(attr.getValue("name"));
				} else if (tagName.equals("control")) {
					this.nodePropertyList = new ArrayList();
					String type = attr.getValue("type");

					// Keeps the last dotted segment, e.g. "a.b.Button" gives "Button", which is
					// the key used in languagePropertyMap.
					String[] s = type.split("\\.");
					controlType = s[s.length-1]; 
					
					Object[] ar = new Object[2];
					ar[0] = type;
					ar[1] = nodePropertyList;
					// Common properties are copied when the control starts, so only those declared
					// earlier in the file are included.
					controlList.add(ar);
					// when commonProperties = true, add all
					// the commonProperties in this control
					if ("true".equalsIgnoreCase(attr.getValue("commonProperties")))
						this.nodePropertyList.addAll(commonPropertyList);
				} else if (tagName.equals("property") && attr.getValue("name") != null) {
					String name = attr.getValue("name"); 
					nodePropertyList.add(name);
					
					if ("true".equals(attr.getValue("language"))) {
						TBG.msg(this, controlType+':'+name);
						
						// Controls whose types share the same last segment share one list, and
						// repeated names are added only once.
						List langProps = (List) languagePropertyMap.get(controlType); 
						
						if (langProps==null) {
							langProps = new ArrayList();
							languagePropertyMap.put(controlType, langProps);
						}
						
						if (!langProps.contains(name)) 
							langProps.add(name);
					}
				} else if (tagName.equals("propertyValues")) {
					this.nodePropertyList = new ArrayList();
					propertyValuesMap.put(attr.getValue("name"), this.nodePropertyList);

					// Keeps all attributes only when there is more than the name attribute, so
					// getPropertyAttr can read them later.
					if (attr.getLength() > 1) {
						propertyValuesAttrMap.put(attr.getValue("name"), XmlUtil.createMapFromAttributes(attr));
					}

				} else if (tagName.equals("property") && attr.getValue("value") != null)
					nodePropertyList.add(attr.getValue("value"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void endElement(String namespace, String localname, String tagName) {
			try {
				if (tagName.equals("control") || tagName.equals("propertyValues")) {
					this.nodePropertyList = null;
					this.controlType = null;
				} else if (tagName.equals("commonProperties"))
					commonProperties = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create a BuildPropertyReader and let the Parser parse the stream and build the datastructure.
	 * 
	 * @param inputStream stream of the property file
	 * @throws Exception if the property file cannot be parsed
	 */
	private BuildPropertyReader(InputStream inputStream) throws Exception {
		// Created before parsing because the handler writes language properties into it.
		languagePropertyMap = new HashMap();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		parser.parse(inputStream, new ParseHandler());
		
		TBG.msg(this, languagePropertyMap.toString());
	}
	
	public static boolean isLanguageProperty(String controlType, String property) {
	    boolean isLang = false;
	    List props = (List) languagePropertyMap.get(controlType); 
	    
	    if (props!=null && props.contains(property))
	        isLang=true;
	    
	    return isLang;
	}

	public static List getAddPropertyIfList() {
		return addPropertyIfList;
	}

	public static List getControlList() {
		return controlList;
	}

	public static List getPropertyValues(String propertyname) {
		return (List) propertyValuesMap.get(propertyname);
	}

	/**
	 * Returns null if the value list is unknown or if its element had only one attribute.
	 */
	public static String getPropertyAttr(String propertyname, String attrName) {
		String value = null;

		Map attr = (Map) propertyValuesAttrMap.get(propertyname);
		if (attr != null) {
			value = (String) attr.get(attrName);
		}

		return value;
	}
}
