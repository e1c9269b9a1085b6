package com.zalrefen.framework.dbio;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

/**
 * <p/>
 * A field on the database is not found on the class.
 */
public class DBIOEntityFieldNotFoundException extends DBIOEntityException
{
    //==== CLASS VARIABLES
    private static SystemLog log = SystemManager.getLog(DBIOEntityFieldNotFoundException.class.getName());

    public DBIOEntityFieldNotFoundException(String exception)
    {
        super(exception);
    }
}
