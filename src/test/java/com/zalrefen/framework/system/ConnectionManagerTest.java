/*
 * Tests how SystemManager hands out connections. A pool registered with ConnectionManager is used
 * first, a name not registered is looked up through JNDI, and a name found nowhere gives null,
 * which entities report as connectionexception. ContainerContext becomes the JNDI factory through
 * the INITIAL_CONTEXT_FACTORY system property, which the test clears in finally so later lookups
 * don't use it.
 */
package com.zalrefen.framework.system;

import static org.junit.Assert.*;

import com.zalrefen.framework.TestDB;
import com.zalrefen.framework.dbio.DBIOTransaction;
import com.zalrefen.framework.dbio.Widget;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;

public class ConnectionManagerTest {

  /** A naming context like the container's: java:comp/env, then the pool's DataSource. */
  public static class ContainerContext implements InitialContextFactory {
    /**
     * The proxy answers every Context call: "java:comp/env" as first argument returns the proxy
     * itself, and anything else returns a new test data source, so a two-step lookup ends at the
     * database.
     */
    public Context getInitialContext(Hashtable env) {
      return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
          (proxy, m, args) -> "java:comp/env".equals(args[0]) ? proxy : TestDB.dataSource());
    }
  }

  @Test
  public void registeredPoolGivesConnections() throws Exception {
    TestDB.register();
    Connection con = SystemManager.getDBConnection("jdbc/SQLServ");
    assertFalse(con.isClosed());
    SystemManager.returnDBConnection(con);
    // Giving the connection back closes it.
    assertTrue(con.isClosed());
  }

  @Test
  public void containerPoolIsLookedUp() throws Exception {
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ContainerContext.class.getName());
    try {
      Connection con = SystemManager.getDBConnection("jdbc/FromContainer");
      assertNotNull(con);
      SystemManager.returnDBConnection(con);
    } finally {
      System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }
  }

  @Test
  public void unknownPoolGivesNullAndEntityErrors() throws Exception {
    TestDB.register();
    // An unknown pool gives null instead of throwing.
    assertNull(SystemManager.getDBConnection("jdbc/Nowhere"));

    DBIOTransaction tx = new DBIOTransaction();
    tx.setDBPool("jdbc/Nowhere");
    Widget w = new Widget();
    w.setName("lost");
    // Both an insert on such a transaction and beginTransaction record connectionexception instead
    // of throwing.
    assertFalse(w.insert(tx));
    assertTrue(w.getErrors().contains("system.dbio.connectionexception"));

    Widget t = new Widget();
    t.getTransaction().setDBPool("jdbc/Nowhere");
    t.beginTransaction();
    assertTrue(t.getErrors().contains("system.dbio.connectionexception"));
  }
}
