package com.zalrefen.framework.system;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Connection Manager provides a wrapper to the connection 
 * interface passed to the system with the SystemManager
 */
public class ConnectionManager {
	/**
	 * This stores our Connection Manager singleton
	 * 
	 */
	private static ConnectionManager _instance = null;
	
	/**
	 * Maps each pool name to its DataSource. Entries come from addDataSource, or are filled lazily
	 * by a JNDI lookup in getConnection.
	 */
	private Map<String,DataSource> dsMap = Collections.synchronizedMap(new HashMap<String,DataSource>());
	
	/**
	 * This method is used to retrieve the singleton instance of the connection
	 * manager.  Use SystemManager.getDBConnection() for normal connections.
	 * @see SystemManager#getDBConnection(String)
	 * 
	 * @return ConnectionManager	instance of ConnectionManager 
	 * @uml.property  name="_instance"
	 */
	public static synchronized ConnectionManager getInstance() {
		// check to see if _instance has a value...if so return it.
		if (_instance == null) {
			// if not...create a new connection manager
			_instance = new ConnectionManager();
		}	
		// return the singleton instance of the manager...
		return _instance;
	}

	/**
	 * Constructor for this singleton pattern...set to private so the only way to access is from a static method
	 * @see SystemManager#getDBConnection(String)
	 */
	private ConnectionManager() { }

	/**
	 * This method is used to add dataSources to the pool          
	 * @param poolName	The name for the pool that you will reference in getConnection(poolname)
	 * @param ds	A datasource that will be used for that pool in the map of datasources
	 */
	public void addDataSource(String poolName, DataSource ds) {
		// Replaces any DataSource already registered under the same pool name.
		dsMap.put(poolName,ds);
	}
	
  /**
   * This method is used to retrieve a connection from the datasource registered for the pool
   * @see SystemManager#getDBConnection(String)
   * 
   * @param pool	the name of the pool that you wish to retrieve a connection from
   * 
   * @return Connection	connection from the pool's datasource, or null on error
   * 
   */
  public Connection getConnection(String pool) {
    Connection con = null;
    try {     
    	
    	 // pool not registered yet: look its datasource up in JNDI
    	 if(dsMap.get(pool) == null){
    		 try {
    	    		Context init = new InitialContext();
    	    		// The pool name is resolved relative to java:comp/env, so "jdbc/Main" is
    	    		// looked up as java:comp/env/jdbc/Main.
    	    		Context ctx = (Context) init.lookup("java:comp/env");
    	    		dsMap.put(pool, (DataSource)ctx.lookup(pool));
    	    	 
    	    	 } catch (NamingException e) {
    	    		 // Converted to SQLException so the single catch below handles it and the
    	    		 // method returns null.
    	    		 throw new SQLException(e.toString());
    	    	 }
    	 }
    	   	 
      // Locking on the DataSource means only one getConnection call per pool runs at a time.
      synchronized(dsMap.get(pool)) {
      	con = dsMap.get(pool).getConnection();
      }
      
      // A closed connection counts as a failure, so the caller gets null instead.
      if (con.isClosed()) {
        throw new SQLException("Error: Connection retrieved from pool was closed.");
      }
    } catch (SQLException e) {
    	e.printStackTrace();
    	System.out.println("Error: " + e.getMessage());
    	// Every failure ends here, so callers must check the result for null.
    	con = null;
    }
    return con;
  }
/**
 * Return a connection to the pool
 * @see java.sql.Connection#close
 * @param con	
 */
	public void returnConnection(Connection con) {
		try {
 			// With a pooling DataSource, close hands the connection back to the pool. con must not
 			// be null.
 			con.close();
		} catch (java.sql.SQLException e) {
      e.printStackTrace();
      System.out.println("Error: exception whilst closing the connection!");
		}
	}
  
}
