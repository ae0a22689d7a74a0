/*
 * Contract for a Java object mapped to a table or view: update and delete take a where clause,
 * insert needs only the connection, query fills the object, and isTable reports which kind it is.
 */
package com.uc4.extensibility.util.sql;

import java.sql.Connection;
import java.sql.SQLException;

/********************************************************************************************
 * A java object mapped to a database table or view.
 */
public interface DatabaseObjectIF
{
    int update(Connection connection, String whereClause) throws SQLException;
    
	int insert(Connection connection) throws SQLException;

    int delete(Connection connection, String whereClause) throws SQLException;

    void query(Connection connection) throws SQLException;
    
    boolean isTable();
}
