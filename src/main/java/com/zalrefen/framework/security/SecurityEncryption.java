package com.zalrefen.framework.security;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides one-way hashing of strings, returned as Base64 text.
 */
public class SecurityEncryption{
  private static SystemLog log = SystemManager.getLog(SecurityEncryption.class.getName());
   
   /**
    * Compares the string parameter with the encrypted
    * string parameter to make sure they match.
    */
   public static boolean comparePassword(String hashedString, String textString)
   {
      // The comparison is exact and case-sensitive on the Base64 hashes. hashedString must not be
      // null.
      textString = encryptString(textString);
      
      if(hashedString.compareTo(textString) == 0)
      {
         return true;
      }

      return false;
   }

  
   /**
    * Implements a one-way hash
    * @return the Base64 encoded hash, or null when the algorithm is unavailable
    */
   public static String encryptString(String value)
   {
      MessageDigest md = null;
      try
      {
         // "SHA" gives a 20-byte digest, which Base64 encodes as 28 characters.
         md = MessageDigest.getInstance("SHA");
      }
      catch(NoSuchAlgorithmException nsae)
      {
        log.debug("SymphonyEncryption.encryptString: ");
        return null;
      }
 
      // Uses the platform default charset, so the hash of non-ASCII text depends on it. A null
      // value throws.
      byte[] buf = value.getBytes();
      md.update(buf);
      byte[] hashedBuf = md.digest();

      String converted = Base64Converter.encode(hashedBuf);
      return converted;
   }
   
}
