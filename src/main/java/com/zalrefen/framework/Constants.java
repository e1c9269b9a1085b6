/*
 * Holds shared static settings: pool and database names, upload and picture directories, and the
 * picture URL prefix.
 */
package com.zalrefen.framework;

public class Constants {

	 public static final String DBPOOL = "jdbc/SQLServ";
	 public static final String DBTARGET = "MSSQL";
	 public static final String UPLOADDIR = "/home/appuser/tomcat4.1/webapps/www.site.example/upload";
	 public static final String PICTUREDIR = "/home/appuser/tomcat4.1/webapps/www.site.example/ROOT/pictures/";
	 /**
	  * Ends in a slash because callers append a filename directly.
	  */
	 public static final String PICTUREURL = "/pictures/";
    

}
