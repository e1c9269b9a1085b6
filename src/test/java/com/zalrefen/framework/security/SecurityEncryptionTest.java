/*
 * Checks that encryptString gives a fixed Base64 hash for a known input, and that comparePassword
 * accepts only the exact, case-sensitive password.
 */
package com.zalrefen.framework.security;

import static org.junit.Assert.*;

import org.junit.Test;

public class SecurityEncryptionTest {

  @Test
  public void hashesAndComparesPasswords() {
    String hash = SecurityEncryption.encryptString("password");
    assertEquals("W6ph5Mm5Pz8GgiULbPgzG37mj9g=", hash);
    assertTrue(SecurityEncryption.comparePassword(hash, "password"));
    assertFalse(SecurityEncryption.comparePassword(hash, "Password"));
  }
}
