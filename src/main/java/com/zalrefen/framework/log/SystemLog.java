/*
 * Forwards messages to a log4j Category, putting a short tag in front of error, info and verbose
 * text; debug text goes through unchanged.
 */
package com.zalrefen.framework.log;

import org.apache.log4j.Category;

public class SystemLog {

    private Category _cat = null;
    
    private String _name = "";

    public SystemLog(String categoryName, Category category) {
	_cat = category;
	_name = categoryName;
    }

    public void error(String value) {
	_cat.error("ERR:"+value);
    }


    public void debug(String value) {
	    _cat.debug(value);
    }

    public void info(String value) {
	_cat.info("INF:"+value);
    }

    public void verbose(String value) {
	// Verbose messages are written at error level, so only the VER: tag sets them apart from real
	// errors.
	_cat.error("VER:"+value);
    }


    public boolean isDebugEnabled() {
	return(_cat.isDebugEnabled());
    }
    
    public SystemLog(String name, int priority, Category cat) {
	    _cat = cat;
	    _name = name;
	
    }      
}
