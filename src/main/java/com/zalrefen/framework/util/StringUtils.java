/*
 * Static helpers that strip the package from class names and split comma-separated text.
 */
package com.zalrefen.framework.util;

import java.util.StringTokenizer;

public class StringUtils {

  public StringUtils() {
  }

  
  public static String getBaseClassName(String classname) {
    int iLast = classname.lastIndexOf(".");
    // With no dot, lastIndexOf returns -1, so the whole name is returned; "a.b.Foo" gives "Foo".
    String cName = classname.substring(iLast+1,classname.length());
    return cName;
  }
  
  public static String getBaseClassName(Object obj) {
    String classname = obj.getClass().getName();
    return (getBaseClassName(classname));
  }
  
  public static String[] convertCsvToArray(String str) {
  int cnt = 0;
  StringTokenizer tokes = new StringTokenizer(str,",");
  String[] a1 = new String[tokes.countTokens()];
  while(tokes.hasMoreTokens()) {
    a1[cnt] = tokes.nextToken().trim();
    cnt++;
  }
  return a1;
 }

  
}
