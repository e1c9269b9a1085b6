/*
 * Tests the dialect objects from DBIOFactory: date literal formats, the SQL for reading an
 * identity, quoting of field values, lookup by name, and an insert through a dialect inside a
 * shared transaction. getInstance ignores case and gives back the same object for a name, while an
 * unknown name throws. The first and last tests also use the live database through
 * TestDB.register.
 */
package com.zalrefen.framework.dbio;

import static org.junit.Assert.*;

import com.zalrefen.framework.TestDB;

import java.util.GregorianCalendar;

import org.junit.Test;

public class DBIOFactoryTest {

  @Test
  public void dialectsFormatDatesAndIdentity() throws Exception {
    // Calendar months start at zero, so month 11 appears as 12 in the formatted text.
    java.util.Date d = new GregorianCalendar(2026, 11, 10, 9, 5, 3).getTime();
    DBIO mssql = DBIOFactory.getInstance("MSSQL");
    assertEquals("MSSQL", mssql.getTarget());
    // Hour, minute and second are written without zero padding, while milliseconds always get
    // three digits, so 5 ms shows as 005.
    assertEquals("'2026/12/10 9:5:3.000'", mssql.formatDbDate(d));
    assertEquals("SELECT @@IDENTITY ", mssql.getDBSpecificIdentitySQL());
    // This dialect wraps the same text in datetime(...) instead of quotes.
    assertEquals("datetime('2026/12/10 9:5:3.000')", DBIOFactory.getInstance("sybase").formatDbDate(d));
    java.util.Date ms5 = new java.util.Date(d.getTime() + 5);
    assertEquals("'2026/12/10 9:5:3.005'", mssql.formatDbDate(ms5));
    assertEquals("datetime('2026/12/10 9:5:3.005')", DBIOFactory.getInstance("sybase").formatDbDate(ms5));
    assertEquals("'2026/12/10 9:5:3.005'", DBIOFactory.getInstance("MySQL").formatDbDate(ms5));
    assertEquals("SELECT LAST_INSERT_ID();", DBIOFactory.getInstance("MySQL").getDBSpecificIdentitySQL());
    // A null date becomes the unquoted literal null.
    assertEquals("null", mssql.formatDbDate(null));
    assertSame(mssql, DBIOFactory.getInstance("mssql"));

    TestDB.register();
    DBIOTransaction tx = new DBIOTransaction();
    // The first dialect's current-time expression is run on the test database through a plain
    // transaction.
    tx.setSQL("SELECT " + mssql.getDbSysdateSql());
    assertTrue(tx.getRecords());
    tx.close();
  }

  @Test
  public void unknownDialectThrows() {
    try {
      DBIOFactory.getInstance("Oracle");
      fail();
    } catch (Exception e) {
      assertEquals("DBType Specified Not Found: Oracle", e.getMessage());
    }
  }

  @Test
  public void wrapSQLFieldValueQuotesAndRefuses() throws Exception {
    DBIO dbio = DBIOFactory.getInstance("MSSQL");
    // A single quote is doubled, a blank string becomes '', null stays unquoted and TRUE becomes
    // 1; any other type throws a DBIOException whose message is the key followed by the class
    // name.
    assertEquals("'it''s'", dbio.wrapSQLFieldValue("it's"));
    assertEquals("''", dbio.wrapSQLFieldValue("  "));
    assertEquals("null", dbio.wrapSQLFieldValue(null));
    assertEquals("1", dbio.wrapSQLFieldValue(Boolean.TRUE));
    try {
      dbio.wrapSQLFieldValue(new StringBuffer("x"));
      fail();
    } catch (DBIOException e) {
      assertEquals("system.dbio.unrecognizedfieldtype:java.lang.StringBuffer", e.getMessage());
    }
  }

  @Test
  public void mySQLInsertInASharedTransactionGetsItsIdentity() throws Exception {
    TestDB.register();
    TestDB.widgetTable("WidgetMy", "");
    DBIOTransaction tx = new DBIOTransaction();
    Widget w = new Widget("WidgetMy");
    w.setName("my");
    w.setCreated(new GregorianCalendar(2026, 0, 2, 3, 4, 5).getTime());
    // The insert runs on a transaction passed in from outside and must still fill in the new Id;
    // LAST_INSERT_ID is kept per connection, so it has to be read on that same connection.
    assertTrue(DBIOFactory.getInstance("MySQL").objInsert(w, tx));
    tx.close();
    assertTrue(w.getId() > 0);
    assertEquals("2026-01-02 03:04:05", TestDB.query("SELECT Created FROM WidgetMy WHERE Id=" + w.getId()));
  }
}
