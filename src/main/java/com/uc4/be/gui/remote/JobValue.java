/*
 * Holds one named job property: an XML name, a mutable string value, flags for connection and
 * encrypted entries, and an optional type. Equality and hashing depend only on the XML name. Two
 * values with the same name but different contents therefore count as equal, which matters when
 * they are kept in sets or used as map keys.
 */
package com.uc4.be.gui.remote;

import java.io.Serializable;

public class JobValue implements Serializable {

    private static final long     serialVersionUID    = 1L;

    public static final String    JOB_DEF             = "2";
    public static final String    GENERAL_JOB_DEF     = "3";

	final private String xmlName;
    private String value;
    private boolean connection;
    final private boolean encrypted;
    private String type;

    //----- Constructors -----
    public JobValue(String xmlName, String value) {
        this(xmlName, value, false, false);
    }

    public JobValue(String xmlName, String value, String type) {
        this(xmlName, value, false, false);
        // The type has to be assigned after the delegated call, because the four-argument
        // constructor sets it to null.
        this.type = type;
    }


    public JobValue(String theXmlName, String theValue, boolean isConnection, boolean isEncrypted) {
        xmlName = theXmlName;
        value = theValue;
        connection = isConnection;
        encrypted = isEncrypted;
        type = null;
    }

    //----- Public Methods -----
    /** the xmlName is the name to identify this properties in the xml object. */
    public String getXmlName() {
        return xmlName;
    }
    /** the value */
    public String getValue() {
        return value;
    }
    /** set the new value */
    public void setValue(String value) {
        this.value = value;
    }
    /** true if this is a connection/variable definition. */
    public boolean isConnection() {
        return connection;
    }
    /** true if this value is encrypted and need no de-/encoding */
    public boolean isEncrypted() {
        return encrypted;
    }
    
    public void setType(String type) {
    	this.type = type;
    }
    
    /**
     * Throws instead of returning null, so callers must set a type first, either through the
     * three-argument constructor or through setType.
     */
    public String getType() throws CITGuiException {
    	if(this.type != null) return this.type;
    	throw new CITGuiException("JobValue.type is null: " + xmlName + ' ' + value);
    }

    @Override
    public String toString() {
        return "xmlName: " + xmlName + "  value: " + value + "  connection: " + connection + "  encrypted: " + encrypted;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof JobValue) {
            // If either side has a null XML name, the result is false.
            if(xmlName != null && ((JobValue) obj).xmlName != null) {
                if(xmlName.equals(((JobValue) obj).xmlName)) {
                    return true;
                }
                else {
                    return false;
                }
            } else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the XML name, with a null name hashing to zero.
        return xmlName != null ? xmlName.hashCode() : 0;
    }

}
