/*
 * Maps a database type name to one of three DBIO implementations. Each implementation is obtained
 * from its own class's getInstance and held in a static field. getInstance refreshes those fields
 * on every call, then compares the name case-insensitively against the three type constants. An
 * unknown name ends in an exception.
 */
package com.zalrefen.framework.dbio;

import com.zalrefen.framework.dbio.db.MsSqlDBIO;
import com.zalrefen.framework.dbio.db.MySQLDBIO;
import com.zalrefen.framework.dbio.db.SybaseDBIO;
import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

/**
 * Description: Gets correct DBIO class for given database type
 */
public class DBIOFactory
{
    //==== CLASS VARIABLES and CONSTANTS
    private static SystemLog log = SystemManager.getLog(DBIOFactory.class.getName());
    private static DBIO _sqlDBIO;
    private static DBIO _sybDBIO;
    private static DBIO _mysqlDBIO;

    public static final String DBTYPE_MSSQL = "MSSQL";
    public static final String DBTYPE_SYBASE = "Sybase";
    public static final String DBTYPE_MYSQL = "MySQL";

    private static void init()
    {
        log.debug("Initializing " + DBIOFactory.class.getName());

        _sqlDBIO = MsSqlDBIO.getInstance();
        _sybDBIO = SybaseDBIO.getInstance();
        _mysqlDBIO = MySQLDBIO.getInstance();
    }


    /**
     * Returns correct DBIO class for the given database type
     */
    public static DBIO getInstance(String dbtype) throws Exception
    {
        // Runs on every call, so the cached fields are always reset before the match and no
        // separate setup call is needed.
        init();
        // The constant is on the left, so a null dbtype matches nothing and falls through to the
        // exception. For example, "mysql" matches DBTYPE_MYSQL.
        if (DBTYPE_MSSQL.equalsIgnoreCase(dbtype))
        {
            log.info("DBIOFactory choosing: MSSQL");
            return _sqlDBIO;
        }
        else if (DBTYPE_SYBASE.equalsIgnoreCase(dbtype))
        {
            log.info("DBIOFactory choosing: Sybase");
            return _sybDBIO;
        }
        else if (DBTYPE_MYSQL.equalsIgnoreCase(dbtype))
        {
            log.info("DBIOFactory choosing: MySQL");
            return _mysqlDBIO;
        }

        throw new Exception("DBType Specified Not Found: " + dbtype);
    }
}
