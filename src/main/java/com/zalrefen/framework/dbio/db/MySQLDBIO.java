package com.zalrefen.framework.dbio.db;

import com.zalrefen.framework.dbio.DBIO;
import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Supplies MySQL-specific SQL fragments. It is obtained through getInstance, because the
 * constructor is private.
 */
public class MySQLDBIO extends DBIO {
  private static SystemLog log = SystemManager.getLog(DBIO.class.getName());
	/**
	 * @uml.property  name="dbTarget"
	 */
	public static String dbTarget = "MySQL";
  private static DBIO dbio = null;

	/**
	 * Class Constructor...
	 * 
	 */
	private MySQLDBIO() {
	}

	/**
	 * getInstance() method functions like a singleton, and provides control over the wiring.  if you wish to extend this class
	 * then the getInstance method will need to be modified...
	 * 
	 * @return DBIO
	 */
	public static DBIO getInstance() {
		// The instance is created on the first call, and every later call returns that same
		// instance.
		if (dbio == null)	dbio = new MySQLDBIO();
		return dbio;
	}

	/**
	 * getTarget() returns a string that denotes what database the class works against (mssql, sybase, mysql, etc)
	 * 
	 * @return String - the name of the target
	 */
  @Override
  public String getTarget() {
  return dbTarget;
  }
  
  @Override
  public String formatDbDateWrapper(String value) {
    return value;
  }
  
  @Override
  public String formatDbDate(Date date) {
    // A null date yields the unquoted SQL keyword null.
    if (date == null) return("null");
    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
    // This replaces the pattern given to the constructor, so only this pattern is used. For
    // example, 09:07:03.042 prints as 9:7:3.042.
    df.applyPattern("yyyy/MM/dd H:m:s.SSS");
    return(formatDbDateWrapper("'" + df.format(date) + "'"));
  }

  @Override
  public String getDbSysdateSql() {
    return("now()");
  }
  
  @Override
  public String getDBSpecificIdentitySQL() {
    // LAST_INSERT_ID is kept per connection, so this must run on the connection that did the
    // insert.
    return("SELECT LAST_INSERT_ID();");
  }
}
