/*
 * Checked exception that carries only a message string, which the constructor passes straight to
 * Exception so getMessage returns it.
 */
package com.zalrefen.framework.dbio;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

public class DBIOEntityException extends Exception
{
    //==== CLASS VARIABLES and CONSTANTS
    private static SystemLog log = SystemManager.getLog(DBIOEntityException.class.getName());

    public DBIOEntityException(String exception)
    {
        super(exception);
    }
}
