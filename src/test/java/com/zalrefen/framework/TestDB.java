/*
 * Sets up the local test database and gives the other tests helpers for it. register builds a
 * MariaDB data source, adds it to ConnectionManager under Constants.DBPOOL and runs the
 * Picture.sql script from the classpath. exec, query and widgetTable all borrow a connection from
 * that pool through SystemManager, so register must run before any of them. Each helper gives its
 * connection back in a finally block, so a failing statement still returns it.
 */
package com.zalrefen.framework;

import com.zalrefen.framework.system.ConnectionManager;
import com.zalrefen.framework.system.SystemManager;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/** Registers the local MariaDB test database as the pool jdbc/SQLServ and runs SQL on it. */
public class TestDB {

  /**
   * Each call builds a new data source for the local test schema, and ConnectionManagerTest's
   * naming context also returns one from its lookups.
   */
  public static DataSource dataSource() throws Exception {
    MariaDbDataSource ds = new MariaDbDataSource("jdbc:mariadb://localhost:3306/zalrefen_test");
    ds.setUser("zalrefen");
    ds.setPassword("zalrefen");
    return ds;
  }

  public static void register() throws Exception {
    ConnectionManager.getInstance().addDataSource(Constants.DBPOOL, dataSource());
    // The whole script goes to exec as one string, so it runs in a single execute call;
    // getResourceAsStream returns null when the resource is absent, and readAllBytes would then
    // throw.
    try (InputStream in = TestDB.class.getResourceAsStream("/Picture.sql")) {
      exec(new String(in.readAllBytes(), "UTF-8"));
    }
  }

  public static void exec(String... sqls) throws Exception {
    Connection con = SystemManager.getDBConnection(Constants.DBPOOL);
    try (Statement st = con.createStatement()) {
      // Statements run in the order given, on one Statement, and the first failure stops the rest.
      for (String sql : sqls) st.execute(sql);
    } finally {
      SystemManager.returnDBConnection(con);
    }
  }

  public static String query(String sql) throws Exception {
    Connection con = SystemManager.getDBConnection(Constants.DBPOOL);
    try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      // Only the first column of the first row is read, so the result is null both for no rows and
      // for a SQL NULL value; tests use this to check that a row is gone.
      return rs.next() ? rs.getString(1) : null;
    } finally {
      SystemManager.returnDBConnection(con);
    }
  }

  /**
   * extraColumns is placed just before the closing parenthesis and must start with a comma, as in
   * ", U_Late VARCHAR(9)"; an empty string gives the five base columns, and the DROP makes each
   * call start with an empty table.
   */
  public static void widgetTable(String table, String extraColumns) throws Exception {
    exec("DROP TABLE IF EXISTS " + table,
         "CREATE TABLE " + table + " (Id INT AUTO_INCREMENT PRIMARY KEY, Name VARCHAR(50), Category VARCHAR(50),"
         + " Qty INT, Created DATETIME NULL" + extraColumns + ")");
  }
}
