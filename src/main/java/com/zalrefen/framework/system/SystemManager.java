package com.zalrefen.framework.system;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.log.SystemLogFactory;
import com.zalrefen.framework.security.SecurityMgr;

import java.sql.Connection;

/**
 * This is the SYSTEM MANAGER.  The system manager hands out references to the other 
 * "managed" objects in the system (loggers, security manager, database connections).
 * Object should not utilize permanent references to other "managed" objects but
 * should instead request a reference to these objects "on-the-fly" 
 * 
 */
public class SystemManager {

	/**
	 * The System Manager object uses a generic loger interface
	 */
	private static SystemLog log = getLog(SystemManager.class.getName());
	
	/** 
	 * Initialized is used to determine if the SYSTEM MANAGER has been initialized already and should do so if necessary
	 * @uml.property  name="_initialized"
	 */
	private static boolean _initialized = false;
	
	/**
	 * The system manager instance created during init()
	 * @uml.property  name="_sysmgr"
	 * @uml.associationEnd  
	 */
	private static SystemManager _sysmgr = null;

	/**
	 * The security manager handed out by getSecurityManager()
	 * @uml.property  name="_securitymgr"
	 * @uml.associationEnd  
	 */
	private static SecurityMgr _securitymgr = null;
	
	/**
	 * @uml.property  name="_logfactory"
	 * @uml.associationEnd  
	 */
	private static SystemLogFactory _logfactory = null;
	
	/**
	 * init() is the method that initializes all of the properties and variables in the system.
	 * if there is any other init code, it needs to be placed inside here too!
	 * 
	 */
	private static void init() {
		// if not yet initialized, set up the managed objects
		if(isInitialized() == false) {
			
			_sysmgr = new SystemManager();
			
			_securitymgr = new SecurityMgr();

			_logfactory = new SystemLogFactory();
			
			try {
				_initialized = true;
			} catch(Exception e) {
        System.out.println("Error: " + e.getMessage());
        e.printStackTrace();
			      
      } 
		}  
	}
	
	/**
	 * Returns a logger for the given category
	 * @return  SystemLog reference to a logger
	 */
	public static SystemLog getLog(String category) {
		init();
		
		return(_logfactory.getInstance(category));
	}
	
  /**
   * Returns a handle to the security manager
   * 
   * @return  SecurityMgr	handle to security mgr
   * @uml.property  name="_securitymgr"
   */
  public static SecurityMgr getSecurityManager() {
    init();

    return(_securitymgr);
  }
	
	public static boolean isInitialized() { 
		return _initialized;
	}
	
	/**
	 * This method is used to retrieve a connection from the named pool
	 * @see ConnectionManager#getConnection(String)
	 * 
	 * @param pool	the name of the pool you are trying to retrieve a connection from
	 * 
	 * @return Connection	connection from the pool, or null on error
	 * 
	 * @uml.property  name="DBConnection"
	 */
  public static Connection getDBConnection(String pool) {		
		// init...just in case this is the first method called
		init();
		
		// return the created connection
		return ConnectionManager.getInstance().getConnection(pool);
  }
	
  /**
	 * This method is used to return a DBConnection to its pool
	 * @see ConnectionManager#returnConnection(Connection)
	 * 
	 * @param con
	 * 
	 * @uml.property  name="DBConnection"
	 */
  public static void returnDBConnection(Connection con) {    
    // init...just in case this is the first method called
    init();
    
    ConnectionManager.getInstance().returnConnection(con);  
  }
  
}
