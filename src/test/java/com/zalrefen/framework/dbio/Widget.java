/*
 * A DBIOEntity for any table with Id, Name, Category, Qty and Created columns; the constructor
 * sets the table name, so tests can point it at copies. localinit maps the five stored properties,
 * while the two picture fields are not mapped and only hold what attachPictureToEntity sets on
 * them. isPKEmpty treats Id 0 as having no key, which the tests rely on for persist choosing
 * insert first and for delete refusing.
 */
package com.zalrefen.framework.dbio;

import java.util.Date;

/** An application's entity over a Widget-shaped table, for the tests. */
public class Widget extends DBIOEntity {

  /**
   * 0 means the row has not been stored yet, and insert replaces it with the generated key.
   */
  private int id = 0;
  private String name = "";
  private String category = "";
  /**
   * Starts as a non-null 0, the value clear and a failed select also leave.
   */
  private Integer qty = new Integer(0);
  /**
   * Stays null until set, and getXML writes nothing for it then.
   */
  private Date created;
  private String mainPictureUrl = "";
  private int mainPictureId = 0;

  public Widget() { this("Widget"); }

  public Widget(String table) { setDBIOTableName(table); }

  /**
   * Id is tied to its column as IDENTITY so the generated key is read back after an insert. The
   * other four are tied to whatever getDBIOTableName returns when this runs.
   */
  public void localinit() throws DBIOEntityException {
    setMetadata("Id", "Id", "IDENTITY");
    setMetadata("Name", getDBIOTableName());
    setMetadata("Category", getDBIOTableName());
    setMetadata("Qty", getDBIOTableName());
    setMetadata("Created", getDBIOTableName());
  }

  public boolean isPKEmpty() { return id == 0; }

  public int getId() { return id; }
  public void setId(int id) { this.id = id; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getCategory() { return category; }
  public void setCategory(String category) { this.category = category; }
  public Integer getQty() { return qty; }
  public void setQty(Integer qty) { this.qty = qty; }
  public Date getCreated() { return created; }
  public void setCreated(Date created) { this.created = created; }
  public String getMainPictureUrl() { return mainPictureUrl; }
  public void setMainPictureUrl(String url) { this.mainPictureUrl = url; }
  public int getMainPictureId() { return mainPictureId; }
  public void setMainPictureId(int id) { this.mainPictureId = id; }
}
