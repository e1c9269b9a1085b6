/*
 * Wraps the log4j Category found by name in a SystemLog; the overload with a priority passes that
 * number to the matching constructor.
 */
package com.zalrefen.framework.log;

import org.apache.log4j.Category;

public class SystemLogFactory {

    public SystemLogFactory() {
    }

    public SystemLog getInstance(String name) {
	Category cat = Category.getInstance(name);
	SystemLog otherlog = new SystemLog(name,cat);
	return(otherlog);
    }

    public SystemLog getInstance(String name, int priority) {
	Category cat = Category.getInstance(name);
	SystemLog otherlog = new SystemLog(name,priority,cat);
	return(otherlog);
    }
}
