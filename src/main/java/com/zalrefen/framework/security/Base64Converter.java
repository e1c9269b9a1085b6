/*
 * Encodes bytes as standard padded Base64 text without line breaks.
 */
package com.zalrefen.framework.security;

import java.util.Base64;

public class Base64Converter {

  public static String encode(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

}
