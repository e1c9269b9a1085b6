/*
 * Checked exception whose single constructor forwards its message to Exception, so callers must
 * catch or declare it.
 */
package com.zalrefen.framework.dbio;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

public class DBIOException extends Exception
{
    //==== CLASS VARIABLES and CONSTANTS
    private static SystemLog log = SystemManager.getLog(DBIOException.class.getName());


    public DBIOException(String exception)
    {
        super(exception);
    }
}
