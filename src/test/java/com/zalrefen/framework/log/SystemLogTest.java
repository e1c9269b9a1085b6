/*
 * Checks that SystemLog, taken from SystemManager.getLog, writes through the log4j logger of the
 * same name: info and error reach an attached appender with INF: and ERR: prefixes, and debug does
 * not.
 */
package com.zalrefen.framework.log;

import static org.junit.Assert.*;

import com.zalrefen.framework.system.SystemManager;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class SystemLogTest {

  @Test
  public void writesThroughLog4j() {
    StringWriter out = new StringWriter();
    Logger.getLogger("test.systemlog").addAppender(new WriterAppender(new SimpleLayout(), out));
    SystemLog log = SystemManager.getLog("test.systemlog");
    log.info("started");
    log.error("broken");
    log.debug("hidden");
    // Carriage returns are removed so the expected text holds whatever line separator the platform
    // uses.
    assertEquals("INFO - INF:started\nERROR - ERR:broken\n", out.toString().replace("\r", ""));
  }
}
