/*
 * An empty class with only a no-argument constructor.
 */
package com.zalrefen.framework.security;

public class SecurityMgr {

  public SecurityMgr() {
  }
  
}
