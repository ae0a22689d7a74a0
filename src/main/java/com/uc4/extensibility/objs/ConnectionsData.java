package com.uc4.extensibility.objs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection data for a job container, keyed by the logical XML name of each connection.
 */

public class ConnectionsData implements Serializable {

    /** Serial id */
    static final long serialVersionUID = -1;
    /** Connection information. The keys are xml connections names and the values are the Maps that contain the connection
        information.
    */
    private Map connectionsMap;

    /**
     * Default constructor
     */
    public ConnectionsData() {
        connectionsMap = new HashMap();
    }

    /**
     * Construct a ConnectionData object from an existent ConnectionData object
     * @param con
     */
    public ConnectionsData(ConnectionsData con) {
        // This is a shallow copy. The inner connection maps are shared with con, so changing one
        // changes the other.
        connectionsMap = new HashMap();
        connectionsMap.putAll(con.getConnectionMap());
    }

    /**
     * Add a connection information.
     * @param xmlName the logical XML name of the connection
     * @param connectionMap map containing the connection information
     */
    public void addConnectionData(String xmlName, Map connectionMap) {
        // A later call with the same xmlName replaces the earlier map. If connectionMap is null,
        // haveConnection reports true but getConnectionData throws.
        connectionsMap.put(xmlName, connectionMap);
    }

    /**
     * @param xmlName logical XML name of the connection
     * get the Map representation of the connection
     * @return Map representation of the connection
     */
    public Map getConnectionData(String xmlName) {
        // An unknown name throws an unchecked RuntimeException instead of returning null. Use
        // haveConnection to test first.
        Map m = (Map)connectionsMap.get(xmlName);
        if(m == null) {
            throw(new RuntimeException("Connection object does not exist for xmlName: " + xmlName));
        }
        return(m);
    }

    /**
     * Return true if a connection of the specified xmlName exists, else false.
     * @param xmlName XML name of the connection
     * @return True if a connection of the specified xmlName exists
     */
    public boolean haveConnection(String xmlName) {
        return(connectionsMap.containsKey(xmlName));
    }

    /**
     * Add the content of the connection object to the current object. This is used to merge connection objects for
     * header connections with their corresponding subelements
     * @param con additional connection information to be merged into the currently described connectio information
     */
    public void addConnectionObject(ConnectionsData con) {
        // Entries from con overwrite existing ones with the same xmlName, so the argument wins on
        // conflicts.
        connectionsMap.putAll(con.getConnectionMap());
    }

    /**
     * Get the connection map
     * @return get the connection map
     */
    public Map getConnectionMap() {
        // Returns the live map, not a copy. Changes made through it alter this object.
        return(connectionsMap);
    }

    /**
     * Override toString to display connection maps
     * @return string display of the object
     */
    public String toString() {
        if(connectionsMap == null) {
            return("NO CONNECTION DATA"); //no need to internationalize
        }
        return(connectionsMap.toString());
    }
}
