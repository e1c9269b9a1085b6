/*
 * Exercises DBIOEntity persistence through Widget against the live test database: insert, select,
 * update, delete and persist; count, list, hash and DOM queries; raw SQL selects; transactions;
 * switching the target table; mapped values; XML; and extra table columns picked up as soft
 * fields. Tables are recreated once per class, and every test shares the Widget table. For that
 * reason each test filters by its own Category value, and some compare against a fresh COUNT
 * instead of a fixed number. Failures are checked through getErrors message keys, not exceptions.
 */
package com.zalrefen.framework.dbio;

import static org.junit.Assert.*;

import com.zalrefen.framework.Constants;
import com.zalrefen.framework.TestDB;
import com.zalrefen.framework.util.DOMUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DBIOEntityTest {

  @BeforeClass
  public static void tables() throws Exception {
    TestDB.register();
    TestDB.widgetTable("Widget", "");
    TestDB.widgetTable("WidgetCopy", "");
    TestDB.widgetTable("WidgetCustom", ", U_Color VARCHAR(20), Extra VARCHAR(20)");
  }

  /**
   * The assert stops a test whose setup insert fails, and the returned Widget carries the Id the
   * insert filled in.
   */
  private static Widget insert(String category, String name, int qty) {
    Widget w = new Widget();
    w.setCategory(category);
    w.setName(name);
    w.setQty(new Integer(qty));
    assertTrue(w.insert());
    return w;
  }

  @Test
  public void insertSelectUpdateDelete() throws Exception {
    Widget w = insert("crud", "Bolt", 3);
    assertTrue(w.getId() > 0);

    Widget read = new Widget();
    read.setId(w.getId());
    // With only Id set, select reads that row by its key.
    assertTrue(read.select());
    assertEquals("Bolt", read.getName());
    assertEquals(new Integer(3), read.getQty());

    read.setName("Nut");
    assertTrue(read.update());
    assertEquals("Nut", TestDB.query("SELECT Name FROM Widget WHERE Id=" + w.getId()));

    Widget byWhere = new Widget();
    // In these tests select is true only when exactly one row matches: none here, none after the
    // delete, and false for two rows in the test below.
    assertTrue(byWhere.select("Name='Nut'"));
    assertEquals(w.getId(), byWhere.getId());

    assertTrue(read.delete());
    assertNull(TestDB.query("SELECT Name FROM Widget WHERE Id=" + w.getId()));
    assertFalse(new Widget().select("Id=" + w.getId()));
  }

  @Test
  public void deleteWithoutKeyIsRefused() {
    // Id 0 makes the key empty, so delete refuses to run instead of deleting by other fields, and
    // records an error key.
    Widget w = new Widget();
    w.setName("Anything");
    assertFalse(w.delete());
    assertTrue(w.getErrors().contains("system.dbio.aborteddeletenokeys"));
  }

  @Test
  public void selectOfSeveralRowsClearsTheEntity() {
    insert("twice", "A", 1);
    insert("twice", "B", 2);
    Widget w = new Widget();
    w.setCategory("twice");
    // Category acts as the criterion, and two rows match. The select fails and resets the fields
    // to their defaults, "" and 0.
    assertFalse(w.select());
    assertEquals("", w.getCategory());
    assertEquals(new Integer(0), w.getQty());
  }

  @Test
  public void persistInsertsThenUpdates() throws Exception {
    Widget w = new Widget();
    w.setName("First");
    // The first persist inserts because Id is 0. The second updates the same row, and the COUNT
    // confirms that a single row holds that Id.
    assertTrue(w.persist());
    int id = w.getId();
    assertTrue(id > 0);
    w.setName("Second");
    assertTrue(w.persist());
    assertEquals(id, w.getId());
    assertEquals("1", TestDB.query("SELECT COUNT(*) FROM Widget WHERE Name IN ('First','Second') AND Id=" + id));
    assertEquals("Second", TestDB.query("SELECT Name FROM Widget WHERE Id=" + id));
  }

  @Test
  public void countAndSelectListWithWhereAndOrderBy() throws Exception {
    insert("list", "b", 1);
    insert("list", "c", 5);
    insert("list", "a", 9);

    Widget w = new Widget();
    w.setCategory("list");
    // count uses the fields that are set as criteria, so only the three "list" rows are counted.
    assertEquals(3, w.count());

    // The where text may end in ORDER BY; only Qty 5 and 9 pass "Qty > 2", and sorting by Name
    // gives a, then c.
    Vector big = new Widget().selectList("Category='list' AND Qty > 2 ORDER BY Name");
    assertEquals(2, big.size());
    assertEquals("a", ((Widget) big.get(0)).getName());
    assertEquals("c", ((Widget) big.get(1)).getName());

    Widget q = new Widget();
    q.setCategory("list");
    // A string that starts with ORDER BY still filters by the Category set on q, so all three rows
    // come back in reverse order.
    Vector sorted = q.selectList("ORDER BY Name DESC");
    assertEquals(3, sorted.size());
    assertEquals("c", ((Widget) sorted.get(0)).getName());
    assertEquals("a", ((Widget) sorted.get(2)).getName());

    // With no criteria a fresh Widget reads the whole table, which other tests also fill, so the
    // expected size is the live count.
    String all = TestDB.query("SELECT COUNT(*) FROM Widget");
    assertEquals(all, "" + new Widget().selectList().size());
    assertEquals(all, "" + new Widget().selectHash().size());
  }

  @Test
  public void selectHashIsKeyedByIdentity() {
    Widget a = insert("hash", "x", 1);
    Widget b = insert("hash", "y", 2);
    Widget q = new Widget();
    q.setCategory("hash");
    // Keys are the Id as a String, so lookups use ""+id.
    HashMap m = q.selectHash();
    assertEquals(2, m.size());
    assertEquals("y", ((Widget) m.get("" + b.getId())).getName());
    assertEquals("x", ((Widget) m.get("" + a.getId())).getName());
  }

  @Test
  public void selectSQLAndSelectSQLList() {
    Widget a = insert("sql", "p", 4);
    insert("sql", "q", 6);

    Widget one = new Widget();
    // Columns are mapped by name onto properties, and an alias with no property, like Label, is
    // still readable through getFieldValue; UPPER turns "sql" into "SQL".
    assertTrue(one.selectSQL("SELECT Name, Qty, UPPER(Category) AS Label FROM Widget WHERE Id=" + a.getId()));
    assertEquals("p", one.getName());
    assertEquals(new Integer(4), one.getQty());
    assertEquals("SQL", one.getFieldValue("Label"));

    List list = new Widget().selectSQLList("SELECT Id, Name FROM Widget WHERE Category='sql' ORDER BY Name");
    assertEquals(2, list.size());
    assertEquals("q", ((Widget) list.get(1)).getName());

    assertFalse(new Widget().selectSQL("SELECT Name FROM Widget WHERE 1=0"));

    // The anonymous subclass has only the constructor that takes a table name, so selectSQLList
    // cannot create row objects. It returns an empty list and records couldnotcreateinstance.
    Widget noDefaultConstructor = new Widget("Widget") {};
    assertTrue(noDefaultConstructor.selectSQLList("SELECT Id FROM Widget").isEmpty());
    assertTrue(noDefaultConstructor.getErrors().contains("system.dbio.couldnotcreateinstance"));
  }

  @Test
  public void transactionsCommitRollbackAndShare() throws Exception {
    Widget w = insert("tx", "before", 1);

    // Between beginTransaction and endTransaction the entity's statements share one transaction,
    // so rollback undoes the update and the old name stays.
    w.beginTransaction();
    w.setName("rolled");
    assertTrue(w.update());
    assertTrue(w.rollback());
    w.endTransaction();
    assertEquals("before", TestDB.query("SELECT Name FROM Widget WHERE Id=" + w.getId()));

    w.beginTransaction();
    w.setName("committed");
    assertTrue(w.update());
    assertTrue(w.commit());
    w.endTransaction();
    assertEquals("committed", TestDB.query("SELECT Name FROM Widget WHERE Id=" + w.getId()));

    // One DBIOTransaction is passed to two inserts and stays open after them; both rows are there
    // once it is closed.
    DBIOTransaction tx = new DBIOTransaction();
    Widget a = new Widget();
    a.setCategory("shared");
    Widget b = new Widget();
    b.setCategory("shared");
    assertTrue(a.insert(tx));
    assertTrue(b.insert(tx));
    assertTrue(tx.isOpen());
    tx.close();
    assertEquals("2", TestDB.query("SELECT COUNT(*) FROM Widget WHERE Category='shared'"));

    DBIOTransaction keyless = new DBIOTransaction();
    Widget k = new Widget();
    // clearMetadata drops every mapping, including the IDENTITY key, leaving only Category; the
    // insert still succeeds without an identity to read back.
    k.clearMetadata();
    k.setMetadata("Category", "Widget");
    k.setCategory("keyless");
    assertTrue(k.insert(keyless));
    assertEquals("1", TestDB.query("SELECT COUNT(*) FROM Widget WHERE Category='keyless'"));
    keyless.close();

    Widget r = new Widget();
    r.setCategory("rolledinsert");
    r.beginTransaction();
    // rollback also undoes an insert made inside a begun transaction.
    assertTrue(r.insert());
    assertTrue(r.rollback());
    r.endTransaction();
    assertEquals("0", TestDB.query("SELECT COUNT(*) FROM Widget WHERE Category='rolledinsert'"));
  }

  @Test
  public void changeTargetTableKeepsIdentity() throws Exception {
    Widget w = new Widget();
    // Statements now go to WidgetCopy, the generated Id is still read back, and the Widget table
    // gets no row.
    w.changeTargetTable("WidgetCopy");
    w.setName("moved");
    assertTrue(w.insert());
    assertEquals("moved", TestDB.query("SELECT Name FROM WidgetCopy WHERE Id=" + w.getId()));
    assertNull(TestDB.query("SELECT Name FROM Widget WHERE Name='moved'"));
  }

  @Test
  public void clearAndSetMappedValues() {
    Widget w = new Widget();
    Map m = new HashMap();
    m.put("Name", "mapped");
    m.put("Qty", "7");
    m.put("Id", "12");
    // String values are converted to each property's type: "7" to Integer 7 and "12" to int 12.
    w.setMappedValues(m);
    assertEquals("mapped", w.getName());
    assertEquals(new Integer(7), w.getQty());
    assertEquals(12, w.getId());

    w.setMetadata("Label", "Label", "NOACTION");
    w.setMetadata("Color", "U_Color", "Widget", "blue", "java.lang.String");
    // clear resets mapped properties to "" and 0, and it also empties Color, even though Color was
    // declared with a value.
    w.clear();
    assertEquals("", w.getName());
    assertEquals(new Integer(0), w.getQty());
    assertEquals(0, w.getId());
    assertEquals("", w.getFieldValue("Color"));

    Widget bad = new Widget();
    // Bad conversions do not throw: Qty keeps 0, and the two bad values leave the parse message
    // and the invokeerror key in errors, in that order.
    bad.setFieldValue("Qty", "seven");
    bad.setFieldValue("Created", "someday");
    assertEquals(new Integer(0), bad.getQty());
    assertEquals("[For input string: \"seven\", system.dbio.invokeerror]", bad.getErrors().toString());
  }

  @Test
  public void customColumnsBecomeSoftFields() throws Exception {
    Widget w = new Widget("WidgetCustom");
    // Table columns that localinit does not map are added after the mapped properties, in table
    // order.
    assertEquals("[Id, Name, Category, Qty, Created, U_Color, Extra]", w.getPropertyList().toString());
    w.setCategory("soft");
    w.setFieldValue("U_Color", "blue");
    w.setFieldValue("Extra", "more");
    assertTrue(w.insert());

    Widget read = new Widget("WidgetCustom");
    read.setId(w.getId());
    assertTrue(read.select());
    assertEquals("blue", read.getFieldValue("U_Color"));
    assertEquals("more", read.getFieldValue("Extra"));

    Widget ultra = new Widget("WidgetCustom");
    // In ultrasoft mode Extra is left out while U_Color stays.
    ultra.setUltrasoft(true);
    assertEquals("[Id, Name, Category, Qty, Created, U_Color]", ultra.getPropertyList().toString());

    Widget none = new Widget("WidgetCustom");
    // With detection off, only the properties from localinit remain.
    none.setAutodetectProperties(false);
    assertEquals("[Id, Name, Category, Qty, Created]", none.getPropertyList().toString());

    // A missing table still gives the mapped properties. Once the table exists, a new instance
    // sees U_Late, so the lookup of the missing table is not reused.
    TestDB.exec("DROP TABLE IF EXISTS WidgetLate");
    assertEquals("[Id, Name, Category, Qty, Created]", new Widget("WidgetLate").getPropertyList().toString());
    TestDB.widgetTable("WidgetLate", ", U_Late VARCHAR(9)");
    assertEquals("[Id, Name, Category, Qty, Created, U_Late]", new Widget("WidgetLate").getPropertyList().toString());

    // Counts server sessions for the test user, which must not rise, so repeated column lookups
    // leave no connection open.
    String open = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER='zalrefen'";
    String before = TestDB.query(open);
    for (int i = 0; i < 3; i++) DBIOMetadataCache.getInstance().getTableColumns("Widget", Constants.DBPOOL);
    assertEquals(before, TestDB.query(open));
  }

  @Test
  public void xmlRoundTrip() {
    Widget w = new Widget();
    w.setId(5);
    w.setName("Gear & Co");
    w.setQty(new Integer(2));
    // getXML escapes & as &amp; and writes no "null" text for the unset Created value.
    String xml = w.getXML();
    assertTrue(xml, xml.contains("<Name>Gear &amp; Co</Name>"));
    assertFalse(xml, xml.contains("null"));

    Widget copy = new Widget();
    // setXML reads the values back, and the whitespace of indented markup does not end up in them.
    copy.setXML(DOMUtils.getDOMFromString(xml).getDocumentElement());
    assertEquals(5, copy.getId());
    assertEquals("Gear & Co", copy.getName());
    assertEquals(new Integer(2), copy.getQty());
    copy.setXML(DOMUtils.getDOMFromString("<Widget>\n  <Name>Indented</Name>\n</Widget>").getDocumentElement());
    assertEquals("Indented", copy.getName());

    Document dom = w.getDOM();
    assertEquals("Widget", dom.getDocumentElement().getTagName());
    assertEquals("Gear & Co", DOMUtils.selectElementTextValue(dom.getDocumentElement(), "Name"));
    // getDOM still includes a Created element even though the value is null.
    assertEquals(1, dom.getElementsByTagName("Created").getLength());
  }

  @Test
  public void selectDOMGivesEachInstanceItsOwnValues() {
    // Each name carries its color, so values mixed up between instances would break the check
    // below.
    for (String color : new String[] {"red", "green"}) {
      Widget w = new Widget("WidgetCustom");
      w.setUltrasoft(true);
      w.setCategory("dom");
      w.setName(color + "-one");
      w.setFieldValue("U_Color", color);
      assertTrue(w.insert());
    }
    Widget q = new Widget("WidgetCustom");
    q.setUltrasoft(true);
    q.setCategory("dom");
    // The root's name attribute holds the class name. The Name elements list the members, and each
    // Instance holds Value elements in that same order, so value j belongs to member j.
    Element root = q.selectDOM("Category='dom' ORDER BY Id").getDocumentElement();
    assertEquals(Widget.class.getName(), root.getAttribute("name"));

    NodeList names = root.getElementsByTagName("Name");
    NodeList instances = root.getElementsByTagName("Instance");
    assertEquals(2, instances.getLength());
    for (int i = 0; i < instances.getLength(); i++) {
      NodeList values = ((Element) instances.item(i)).getElementsByTagName("Value");
      String name = null, color = null;
      for (int j = 0; j < names.getLength(); j++) {
        String member = names.item(j).getTextContent();
        if (member.equals("Name")) name = values.item(j).getTextContent();
        if (member.equals("U_Color")) color = values.item(j).getTextContent();
      }
      assertEquals(color + "-one", name);
    }
  }
}
