package com.zalrefen.framework.dbio;

import com.zalrefen.framework.Constants;
import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;
import com.zalrefen.framework.util.DOMUtils;
import com.zalrefen.framework.util.StringUtils;

import java.sql.Clob;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * <p>Title: DBIOEntity </p>
 */
public abstract class DBIOEntity {

  private static SystemLog log = SystemManager.getLog(DBIOEntity.class.getName());
  private ArrayList metadata = null;
  /**
   * The transaction doubles as the initialization flag. init only does its setup while this is
   * null, and nothing here sets it back to null, so setup happens once per instance, even after
   * close.
   */
  private DBIOTransaction _tx = null;
  private DBIOEntityReflector reflector = null;
  /**
   * When false, operations leave the transaction open. The overloads that take a transaction,
   * setTransaction and beginTransaction all set it false, and only init's first run sets it true.
   * So once an entity has been given a transaction, it never closes one on its own again.
   */
  private boolean isConClosable = true;
  /**
   * Created only in init. Until some init-calling method has run, getErrors returns null.
   */
  private ArrayList _errors = null;
  protected String _tablename = "";
  private boolean _ultrasoft = false;
  /**
   * Both flags are read by getCustomFields during the first init. They must be set before the
   * first setMetadata or other init-calling method, or inside localinit itself.
   */
  private boolean _autodetectProperties = true;
  
  
  /**
    * <p>local init() which inherited classes implement.
    */
  public abstract void localinit() throws DBIOEntityException;

  /**
   * <p>Method which gets the primary key empty-value from the derived entity class.
   * <p>true if the primary key is empty.
   */
  public abstract boolean isPKEmpty();

  /**
   * <p>general init to execute a local init on the derived class,then run the ultrasoft methods.
   */
  protected void init() {
    // The lists and the transaction are created before localinit because localinit normally calls
    // setMetadata, which calls init again. The non-null _tx makes that nested call return at once
    // instead of resetting the metadata.
    if (this._tx == null) {
      log.debug("Initializing DBIOEntity: " + this.getClass());
      this.reflector = new DBIOEntityReflector(this.getClass());
      this._tx = new DBIOTransaction();
      this.isConClosable = true;
      this.metadata = new ArrayList();
      this._errors = new ArrayList();
      try {
        this.localinit();
        // This runs after localinit so the cache lookup receives the entries the subclass has
        // already declared. Whatever it finds is appended after them.
        this.getCustomFields();
      } catch (DBIOEntityException e) {
        log.error("DBIOEntity.init: exception thrown while initializing localinit.");
        e.printStackTrace();
        // A failing localinit is recorded as "system.error" and is not retried, because _tx is
        // already set.
        this.addError("system.error");
      }

    }

  }

  /**
    * Adds a new metadata entry to an object.  This is used by derived classes to
    * declare their metadata.  All derived classes must implement this.
    */
  public void setMetadata(String lookup, String column, String table, String header) {
    this.init();
    DBIOMetadata entry = new DBIOMetadata(lookup, column, table, header);
    this.metadata.add(entry);
  }

  /**
   * Metadata setting method with attribute defaults.
   */

  public void setMetadata(String column, String table) {
    // The column name doubles as the lookup, and the header is empty.
    this.setMetadata(column, column, table, "");
  }

/**
 * This is a slightly lesser method of setMetadata that defaults the header value to an empty string.
 */

  public void setMetadata(String lookup, String column, String table) {
      this.setMetadata(lookup, column, table, "");
  }

  /**
    * setMetadata method to add fields that are soft metadata entries.  These are entries
    * that do not exist on the table & should not ever attempt to insert into the table.
    * @param lookup is the lookup string/encoded value that is only needed by the DBIOEntity and is used by update, insert delete and seelct
    * @param column is the column/field on the table that the metadata refers to, or the logical name of the soft field
    * @param table is the table this metadata lives in.  This will be the target table for all metadataas without a table delcaration.
    * @param value is the value that this soft field will be
    * @param type is the string name-translation of the class type of value
    */

  public void setMetadata(String lookup, String column, String table, Object value, String type) {
    this.init();
    DBIOMetadata entry = new DBIOMetadata(lookup, column, table, value, type);
    this.metadata.add(entry);
  }

  /**
   * <p>Clears the MetaData so that modifications at runtime can be made for temp vars.
   */
  public void clearMetadata() {
    this.init();
    // Replaces the whole list, custom fields included. They are not added again, because init does
    // not rerun.
    this.metadata = new ArrayList();
  }
  /**
   * Closes the transaction of this entity, if there is one.
   */
  public void close() {
    // The transaction is closed but kept. init will not create a new one, so later operations on
    // this entity use the same closed object.
    if (this._tx != null) {
      this._tx.close();
    }
  }

  /**
   * <p>Select is an exposed method to run objSelect on a DBIO interface implementor.</p>
   *
   * <p>It is run within its own transaction and will close the transaction upon completion.</p>
   *
   */
  public boolean select() {
    this.init();
    boolean retval = false;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objSelect(this, this._tx);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.select: " + e.getMessage());
      e.printStackTrace();
      retval = false;
      this.addError(e.getMessage());
    } finally {
      // Closes only a transaction this entity runs on its own. One handed in by a caller is left
      // for that caller to commit and close.
      if (this.isConClosable) this.close();
    }
    return retval;
  }
  /**
     * <p>Select allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
     */
  public boolean select(DBIOTransaction tx) {
    this.init();
    // The supplied transaction stays in place for all later calls on this entity, and closing
    // stays disabled from here on.
    this._tx = tx;
    this.isConClosable = false;
    return this.select();
  }


  /**
   * <p>select(string where) will generate a select based on a provided where predicate.  It will be up to
   *    the callin environment to match derived class variables to field names.</p>
   *
   * <p>It is run within its own transaction and will close the transaction upon completion.</p>
   */
  public boolean select(String where) {
    this.init();
    boolean retval = false;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objSelect(this, where, this._tx);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.select: " + e.getMessage());
      e.printStackTrace();
      retval = false;
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;
  }
  /**
   * <p>select allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
   */
  public boolean select(String where, DBIOTransaction tx) {
    this.init();
    this._tx = tx;
    this.isConClosable = false;
    return this.select(where);
  }

  /**
   * <p>Updates the table represented by this DBIOEntity.  This is an exposed method run in its own DBIOTransaction</p>
   */
  public boolean update() {
    this.init();
    log.debug("Preparing to UPDATE: AutoCommitMODE = " + this.getAutoCommit());
    boolean retval = false;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objUpdate(this, this._tx);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.update: " + e.getMessage());
      e.printStackTrace();
      retval = false;
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;
  }
  /**
   * <p>update allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
   */
  public boolean update(DBIOTransaction tx) {
    this.init();
    this._tx = tx;
    this.isConClosable = false;
    return this.update();
  }

  /**
   * <p>delete() will delete a record from the database which has a primary key which is represented by this object</p>
   */
  public boolean delete() {
    this.init();
    log.debug("Preparing to DELETE: AutoCommitMODE = " + this.getAutoCommit());
    boolean retval = false;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objDelete(this, this._tx);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.delete: " + e.getMessage());
      e.printStackTrace();
      retval = false;
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;
  }
  /**
   * <p>delete allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
   */
  public boolean delete(DBIOTransaction tx) {
    this.init();
    this._tx = tx;
    this.isConClosable = false;
    return this.delete();
  }


 /**
  * <p>The exposed insert records into the DBIOEntity object's representative table/schema.</p>
  *
  * <p>It is run within its own transaction and will close the transaction upon completion.</p>
  */
  public boolean insert() {
    this.init();
    log.debug("Preparing to INSERT: AutoCommitMODE = " + this.getAutoCommit());
    boolean retval = false;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objInsert(this, this._tx);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.insert: " + e.getMessage());
      e.printStackTrace();
      retval = false;
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;
  }
  /**
   * <p>insert allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
   */
  public boolean insert(DBIOTransaction tx) {
    this.init();
    this._tx = tx;
    this.isConClosable = false;
    return this.insert();
  }

  /**
   * <p>Returns a list of DBIOEntities which represent the resultset for all records selected.</p>
   *
   * <p>It is run within its own transaction and will close the transaction upon completion.</p>
   */
  public Vector selectList() {
    this.init();
    Vector retval = null;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objListSelect(this,this._tx);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.selectList: " + e.getMessage());
      e.printStackTrace();
      // On failure an empty Vector is returned, so an error and an empty result look alike unless
      // getErrors is checked.
      retval = new Vector();
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;
  }
  /**
   * <p>selectList with a where predicate which returns a vector of resulting obects from the select.</p>
   *
   * <p>It is run within its own transaction and will close the transaction upon completion.</p>
   */
  public Vector selectList(String where) {
    this.init();
    Vector retval = null;
    try {
      DBIO dbio = DBIOFactory.getInstance(getDBTarget());
      retval = dbio.objListSelect(this,where, this._tx);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.selectList: " + e.getMessage());
      e.printStackTrace();
      retval = new Vector();
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;
  }

  /**
   * <p>Method to return all of the metadata in the entity.</p>
   */
  public ArrayList getMetadata() throws DBIOEntityException  {
    this.init();
    return metadata;
  }

  /**
   * <p>Method which parses the metadata records and resets target tables to allow the dynamic changing of the underlying table we read against.</p>
   * @param newTargetTable this is the new name of the target table that the object's metadata will point to (as long as table isnt set to a DBIO keyword)
   */

  public void changeTargetTable(String newTargetTable) {
    this.init();
    // Entries whose table is one of DBIO's keywords keep it. Every other entry, soft ones
    // included, is pointed at the new table.
    ArrayList list = new ArrayList( Arrays.asList(DBIO.getKeywords()));
    Iterator i = this.metadata.iterator();
    while (i.hasNext()) {
      DBIOMetadata entry = (DBIOMetadata) i.next();
      if (!list.contains(entry.getTable())) {
       entry.setTable(newTargetTable);
      }
    }
  }

  /**
      Persist will execute a insert if the primary key is empty, if not an update will be executed.
    */
  public boolean persist() {
    // No init call here; insert and update run it. Which of them runs depends entirely on the
    // subclass's isPKEmpty.
    if(this.isPKEmpty()){
      return this.insert();
    }
    else{
      return this.update();
    }
  }
  /**
   * <p>persist allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
   */
  public boolean persist(DBIOTransaction tx) {
    this.init();
    this._tx = tx;
    this.isConClosable = false;
    return this.persist();
  }

  /**
   * Returns the current transaction for this DBIOEntity.
   */
  public DBIOTransaction getTransaction() {
    this.init();
    return _tx;
  }

  /**
   * This will force setting an existing transaction to the underlying entity.
   */

  public void setTransaction(DBIOTransaction tx) {
    this.init();
    _tx = tx;
    this.isConClosable = false;
  }


  /**
   * Commits the current trasnaction for the entity. Note: AutoCommit must be explicitally set false for an object to be
   *    able to commit runtime.  WARNING: will commit all currently open transactions aggregated in the Entity infrastructure.
   */
  public boolean commit(){
    boolean retval=false;
    try {
      // Without a transaction this still returns true. _tx is null only if the entity was never
      // initialized, so addError below always has a list.
      if (this._tx != null) this._tx.commit();
      retval = true;
    } catch (SQLException se) {
      log.error("Error during DBIOEntity.commit: " + se.getMessage());
      this.addError(se.getMessage());
    }
    return retval;

  }

  /**
   * Rollsback the current trasnaction for the entity. Note: AutoCommit must be explicitally set false for an object to be
   *    able to commit runtime.  WARNING: will rollback all currently open transactions aggregated in the Entity infrastructure.
   */
  public boolean rollback() {
    boolean retval=false;
    try {
      if (_tx != null) this._tx.rollback();
      retval = true;
    } catch (SQLException se) {
      log.error("Error during DBIOEntity.rollback: " + se.getMessage());
      this.addError(se.getMessage());
    }
    return retval;

  }

  /**
   * Returns the currently bound DBIOEntityReflector.
   */
  public DBIOEntityReflector getReflector() {
    this.init();
    return this.reflector;
  }

  /**
   * <p>Begins a transaction if you want to explicitly set the the Autocommit to be false</p>
   */
  public void beginTransaction() {
    this.init();
    this.isConClosable=false;
    try {
      // Autocommit is turned off on whatever transaction the entity currently holds. Closing is
      // disabled, so later operations share that transaction until endTransaction.
      this._tx.setAutoCommit(false);
    } catch (DBIOException e) {
      log.error("Error during DBIOEntity.beginTransaction: " + e.getMessage());
      this.addError(e.getMessage());
    }
  }
  public void endTransaction() {
    // Closes even though isConClosable is false, and the flag stays false afterwards.
    this.close();
  }

  /**
   * <p>Returns the member variable in the transactions regarding the autocommit mode</p>
   * @return is true if the tx is running in AutoCommit True mode.
   */
  public boolean getAutoCommit(){
    this.init();
    return this._tx.getAutoCommit();
  }


  /**
    * <p>getErrors retrieves an array of errorstrings which have occurred during an Entity operation.</p>
    */
  public List getErrors(){
    return _errors;
  }

  /**
    * <p>Adds a new error to the DBIOEntity object.</p>
    */
  public void addError(String error){
   this._errors.add(error);
  }

 /**
  * <p>selectHash and HashSelect are different in that selectHash will select only a single object in a table
  *    (by keyvalue) then return a hashtable.</p>
  */
  public HashMap selectHash(){
    this.init();
    HashMap retval = null;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objHashSelect(this,this._tx);
    } catch (Exception e) {
      log.error("Error DBIOEntity.selectHash: " + e.getMessage());
      e.printStackTrace();
      retval = new HashMap();
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;
  }
  /**
   * <p>selectHash allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
  */
  public HashMap selectHash(DBIOTransaction tx){
    this.init();
    this._tx=tx;
    this.isConClosable = false;
    return this.selectHash();
  }

/**
 *   <p>selectDOM() allows the DBIOEntity to share the same DOM infrastructure of the HREF/DBTron Translation Mechanism.</p>
  */
  public Document selectDOM(){
    this.init();
    List retval = null;
    Document doc = null;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objListSelect(this,this._tx);
    } catch (Exception e) {
      log.error("Error DBIOEntity.selectDOM: " + e.getMessage());
      e.printStackTrace();
      retval = new ArrayList();
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    // The document is built even when the select failed. The empty list then gives only the
    // stylesheet instruction and an empty Object root.
    doc = this.convertList(retval);
    return doc;
  }

/**
   *   <p>selectDom allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
  */
  public Document selectDOM(DBIOTransaction tx){
    this.init();
    this._tx=tx;
    this.isConClosable = false;
    return selectDOM();
  }

  /**
   * <p>SelectDOM with a where perdicate selection</p>
   */
  public Document selectDOM(String where){
    this.init();
    List retval = null;
    Document doc = null;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.objListSelect(this,where, _tx);
    } catch (Exception e) {
      log.error("Error DBIOEntity.selectDOM: " + e.getMessage());
      e.printStackTrace();
      retval = new ArrayList();
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    doc = this.convertList(retval);
    return doc;
  }
  /**
   * <p>selectDOM allows the DBIOEntity to nest several DBIOEntity Objects in the same transaction.</p>
   */
  public Document selectDOM(String where, DBIOTransaction tx){
    this.init();
    this._tx=tx;
    this.isConClosable = false;
    return selectDOM(where);
  }

  /**
   * <p>Returns the current value of a specified field.  Soft fields are read from their metadata entry.</p>
   * @param fieldname is the name of the field value to retrieve
   * @return Object returns the raw object value for the field.
   */
  public Object getFieldValue(String fieldname){

    this.init();

    // Soft entries are answered from their metadata without touching the reflector, so they need
    // no Java property.
    DBIOMetadata md = DBIOMetadata.findByLookup(this.metadata,fieldname);
    if (md.isSoft()){
      log.debug("DBIOEntity.getFieldValue: column is soft: "+md.getLookup()+" setting value to : "+md.getValue());
      return md.getValue();
    }
    Object value = null;

    //Date, String, Integer and Double values are returned as is; any other type is converted to a string.

    try{
      // The type comes from the setter's parameter class. Date, String, Integer and Double are
      // returned as objects. Anything else, including int, long and Boolean, is returned as its
      // toString: an int field holding 5 returns "5".
      Class fieldClass = getReflector().getSetterClass(fieldname);
      String fieldType = fieldClass.getName();

      if (
           fieldType.equals("java.util.Date") ||
           fieldType.equals("java.lang.String") ||
           fieldType.equals("java.lang.Integer") ||
           fieldType.equals("java.lang.Double"))
      {
       value = getReflector().getFieldValue(fieldname,this);
      }
      else {
        // A null value of any other type throws here and is caught below, so the method returns
        // null.
        value = getReflector().getFieldValue(fieldname,this).toString();
      }


    } catch (DBIOEntityFieldNotFoundException e){

      value=null;
      log.error("DBIOEntity: requested field " +fieldname+ " not found in table");
    } catch (Exception e){
      log.error("DBIOEntity.getFieldValue threw exception: " + e.getMessage());
      value=null;
    }
    return value;
  }

  /**
   * <p>SetFieldValue is the set method for properties that are softmapped.  Requires that softmapped fields pre-be-loaded into the metadata structure as a lookup to properties located in the custom table</p>
   * @param fieldname is the name of the field which should be set.  Should be a logical name or lookup name from the DBIOMetadata instance
   * @param value is an object containing the current value
   */
  public void setFieldValue(String fieldname,Object value){
   this.init();

   if (fieldname==null){
     log.error("DBIOEntity.SETFIELDVALUE: fieldname was null, set aborted.");
     return;
   }

   DBIOMetadata md = DBIOMetadata.findByLookup(this.metadata,fieldname);
   // Soft values are stored exactly as given, with no Clob reading and no String conversion.
   if (md.isSoft()) {
     log.debug("DBIOEntity.setFieldValue: column is soft: "+md.getLookup()+" setting value to : "+value);
     md.setValue(value);
     return;
   }

   if (value instanceof Clob){
     Clob clob = (Clob)value;
     try {
       // Clob positions start at 1 and the length is cast to int. The whole text becomes one
       // String, which then goes through the String conversion below.
       value = clob.getSubString(1,(int)clob.length());
     } catch (SQLException e) {
       e.printStackTrace();
       this.addError(e.getMessage());
       return;
     }
   }


   //only String values are converted to the field's type
   if(value instanceof String){
     log.debug("DBIOEntity.setFieldValue: value object is String...  Checking if it is actually a different type...");
     //we will need to type convert it
     try{
       Class fieldClass = getReflector().getSetterClass(fieldname);
       String fieldType = fieldClass.getName();
       if(fieldType.equals("java.lang.Integer") || fieldType.equals("int")){
         log.debug("is an Integer");
         // Primitive type names match as well, and the boxed result is passed on. Integer.valueOf
         // rejects "" and surrounding spaces, which ends in the NumberFormatException branch
         // below.
         value = Integer.valueOf((String) value);
       }
       else if(fieldType.equals("java.lang.Long") || fieldType.equals("long")) {              
    	 log.debug("is a long");
         value = Long.valueOf((String) value);
       }       
       else if(fieldType.equals("java.lang.Double") || fieldType.equals("double")) {              
         log.debug("is a double");
         value = Double.valueOf((String) value);
       }       
       else if(fieldType.equals("java.lang.Float") || fieldType.equals("float")) {              
         log.debug("is a float");
         value = Float.valueOf((String) value);
       }       
       else if(fieldType.equals("java.lang.Boolean") || fieldType.equals("boolean")){
         log.debug("is a boolean");
         String cval = (String) value;
         // Only "0" and "false", in any case, give false. Everything else, including "" and "no",
         // gives true.
         if(cval.equalsIgnoreCase("0")||cval.equalsIgnoreCase("false")) value = Boolean.valueOf("false"); 
         else value = Boolean.valueOf("true");
       }
       else if (fieldType.equals("java.util.Date")){
         log.debug("is a date");
         //This could be SQL Standard format or U.S Date format.
         //Try SQL first, if it excepts, try US:
         try {
           // A US-style value fails here because the four-digit year pattern stops at the "/", so
           // it falls through to the second pattern. parse accepts a leading match, so text after
           // a complete date is ignored.
           SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
           Date date = format.parse((String) value);
           value = date;
         } catch (ParseException e) {
           try {
             SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
             Date date = format.parse((String) value);
             value = date;
           } catch (ParseException pe){
             // If neither pattern fits, the original String is passed to the setter unchanged.
             log.debug("DBIOEntity.setFieldValue: couldn't set date");
           }
         }

       }
       else {
         log.debug("DBIOEntity.setFieldValue: just a regular string, not a special type: "+fieldType);
       }
     }
     catch (NumberFormatException n){
       // A number that fails to parse records an error and skips the set, leaving the field
       // unchanged.
       log.error("DBIOEntity.setFieldValue threw a NumberFormatException trying to convert the value");
       this.addError(n.getMessage());
       return;
     }
     catch (DBIOEntityException de){
       // If the setter type cannot be found, the unconverted String is still passed on below.
       log.error("DBIOEntity.setFieldValue threw a DBIOEntityException trying to convert the value");
     }

   }


    //now lets try to set the value;
    try{
      log.debug("DBIOEntity.setFieldValue: going into setFieldValue with: "+ fieldname + ", "+ value);
      getReflector().setFieldValue(fieldname,value,this);
    } catch (DBIOEntityFieldNotFoundException e){
      value=null;
      // A missing field is logged but not added to the errors.
      log.error("DBIOEntity.setFieldValue: Requested field " +fieldname + " not found in table");
    } catch (Exception e){
      log.error(e.getMessage());
      this.addError(e.getMessage());
      value=null;
    }

  }


  /**
   * <p>Returns the dbiotable name which corresponds to the table name represented by this object.</p>
   */
  public String getDBIOTableName() {
   // Only a warning; the empty default is returned unchanged.
   if (_tablename==null || _tablename.equals("")) {
     log.debug("DBIOEntity.getDBIOTableName: WARNING: tablename returned is empty... ");
   }
    return _tablename;
  }
  /**
  * <p>DBIOEntity objects must be bound to a tablename represented by the object.  Set Table name
  * sets the name of the logical tablename for persistence operations.  It is not expected that this value
  * will be changed during runtime.
  * @param value is the name of the table which will be used for accessing all dbio operations.
  */
  public void setDBIOTableName(String value){
   this._tablename = value;
  }
  /**
   * <p>Returns the table definition of the table represented by this object.</p>
   * @return null by default; derived classes may override it.
   */
  public String getDBIOTableDef() {
    return null;
  }

  /**
   * <p>determine if the DBIO surrounding infrastructures (tx etc) have been set or not</p>
   */

  public boolean isInitialized() {
    boolean inited = true;
    if (this._tx == null) {
     inited = false;
    }

    return inited;
 }

 /**
 * Converts a list of DBIOEntities into an XML document. If the list provides has a nonweb-available type contained, it is to be considered to be null.
 * If a attribute doesn't have a primitive value (like Object), it is considered null in this method.
 */

 public Document convertList(List objects) {
   Document document = null;
   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
   try {
     DocumentBuilder builder = factory.newDocumentBuilder();
     document = builder.newDocument();
     ProcessingInstruction pi = document.createProcessingInstruction("xml-stylesheet", " href=\"/xsl/report.xsl\" type=\"text/xsl\" ");
     document.appendChild(pi);
     Element root = document.createElement("Object");
     document.appendChild(root);

    // An empty list, like a null first element, gives the stylesheet instruction and an empty
    // Object root without a name attribute.
    if (objects.size() == 0) return (document);

    // Member names, types and the fields read for every instance all come from the first entity's
    // metadata and reflector, so the list is expected to hold a single class.
    DBIOEntity firstEntity = (DBIOEntity) objects.get(0);
    if (firstEntity == null) return (document);

    DBIOEntityReflector reflector = firstEntity.getReflector();
    root.setAttribute("name", firstEntity.getClass().getName());
    Element membersNode = document.createElement("Members");
    root.appendChild(membersNode);

    //output meta
     Iterator i = firstEntity.getMetadata().iterator();
     while (i.hasNext()) {
       DBIOMetadata d = (DBIOMetadata) i.next();
       // AuditUserId is skipped by an exact, case-sensitive match here. getPropertyList and getXML
       // compare without regard to case.
       if(!d.getLookup().equals("AuditUserId")) {
         Element member = document.createElement("Name");
         member.appendChild(document.createTextNode(d.getLookup()));
         membersNode.appendChild(member);
         //
         // Set the type of each metafield
         String classname = "";
         if (d.isSoft()) {
           classname = d.getValueType();
         }
         else {
           Class c = reflector.getGetterClass(d.getLookup());
           // A field that returns a null Class gets an empty type
           if (c != null) {
             classname = c.getName();
           }
           else {
             log.error("convertList (couldn't get fieldtype) skipping field " + d.getLookup());
           }
         }
         // Soft entries take their declared type name. A property whose getter class is null gets
         // an empty type.
         member.setAttribute("type", classname);
       }
     }

     //iterate through all objects creating <Instance> tags for each one
     Iterator j = objects.iterator();
     while (j.hasNext()) {
       DBIOEntity obj = (DBIOEntity) j.next();

       Element instance = document.createElement("Instance");
       root.appendChild(instance);

       Iterator k = firstEntity.getMetadata().iterator();
       while (k.hasNext()) {
         DBIOMetadata dm = (DBIOMetadata) k.next();
         String fieldname = dm.getLookup();

         if(!fieldname.equals("AuditUserId")) {
           Element value = document.createElement("Value");
           instance.appendChild(value);
           Object val = null;


           //if field represented by Metadata is a softfield, get value direct from the metadata object
           if(dm.isSoft()){
               // Soft values are read per instance through getFieldValue, not taken from the first
               // entity's metadata entry logged below.
               val = obj.getFieldValue(fieldname);
               log.error("convertlist: ISSOFT and dm.getvalue="+dm.getValue());
           }
           else {
             val = reflector.getFieldValue(fieldname, obj);
           }

           // Null values are handled as empty strings.
           if (val == null) val = "";
           // Null and empty values both become empty text, so they cannot be told apart in the
           // output.
           value.appendChild(document.createTextNode(val.toString()));
         }
       }
     }
   }
   catch (Exception e) {
     // Any exception stops the build, and the partly filled document is returned.
     log.error("DBIOEntity.convertList: exception: " + e.getMessage());
     e.printStackTrace();
   }
   return (document);
 }

 /**
     * Returns the property List for the class... Considered an easy <->java bridge for rendering
     */
    public List getPropertyList(){
      List list = new Vector();
      try {
       List meta = getMetadata();

       Iterator iter = meta.iterator();
       while (iter.hasNext()) {
         DBIOMetadata entry = (DBIOMetadata) iter.next();
         String propname = entry.getLookup();
         // Case-insensitive here, unlike convertList.
         if (!propname.equalsIgnoreCase("AuditUserId")){
           list.add(propname);
         }
       }
      }
      catch (Exception e) {
        log.error("DBIOEntityException: " + e.getMessage());
        // On failure the list holds the properties gathered so far, followed by the "No
        // Properties" marker.
        list.add("No Properties");
      }
      return list;
    }

    /**
     * Getter for Column Name attribute.
     * returns the name of a underlying column associated to a metafield.
     */

    public String getColumnName(String property){
      try{
        DBIOMetadata entry = DBIOMetadata.findByLookup(this.getMetadata(),property);
        return entry.getColumn();
      } catch(Exception e){
        log.error("DBIOEntityException: " + e.getMessage());
        return "";
      }
    }

    /**
     * Getter for Mapped Header attribute.
     * returns the name of a mapped header from a propertyname.
     */

    public String getHeaderName(String propname){
      try {
        DBIOMetadata entry = DBIOMetadata.findByLookup(this.getMetadata(),propname);
        return entry.getColumnHeader();
      } catch (Exception e){
        log.error("DBIOEntityException: " + e.getMessage());
        return "";
      }
    }


/**
 * <p>Adds the custom fields detected from the cached table metadata (DBIOMetadataCache) to this object's metadata.</p>
 */

  public void getCustomFields(){
      //if autodection of properties is enabled...
      if(this.getAutodetectProperties()){
        log.debug("DBIOEntity.getCustomFields: autodetecting custom properties...");
        DBIOMetadataCache md = DBIOMetadataCache.getInstance();
        // The current metadata is passed along with the table name, the ultrasoft flag and the
        // pool of this entity's transaction, and the cache's result is appended. getTransaction
        // calls init, which returns at once because _tx is already set.
        this.metadata.addAll(md.getMetadata(this.getDBIOTableName(),this.metadata,this.getUltrasoft(),this.getTransaction().getDBPool()));
      } else {
        log.debug("DBIOEntity.getCustomFields: NOT autodetecting custom properties");
      }

  }

/**
 * Sets a flag to deterimine of the object is ultrasoft.  ultrasoft objects self-detect the metadata
 * layout based on the table description provided by cached metadata.
 */

  public void setUltrasoft(boolean value){
    _ultrasoft = value;
  }

  /**
   * Determines whether or not the the entity is in ultrasoft mode.
   */

  public boolean getUltrasoft() {
    return this._ultrasoft;
  }

  /**
   * <p>method to clear all of the metadata fields based on the declared type.
   */

  public void clear(){
    clearNonDateFields(this);
  }

  /**
   * <p>output the metadata to the info log
   */

  public void outputMetadata() {
    log.info("outputMetadata running");
    DBIOMetadata dm;
    this.init();
    Iterator i = this.metadata.iterator();
    while(i.hasNext()) {
      dm = (DBIOMetadata) i.next();
      log.info(dm.getColumn()+" : "+dm.getTable()+" : "+dm.getLookup()+" : "+dm.getValue()+" : "+dm.isSoft()+"");
    }
  }



  /**
   * <p>execute the DBIOEntity's ability to "reset" it's fields.</p>
   * @param entity The object which will have its fields cleared based on it's declared metadata.
   */
  public static void clearNonDateFields(DBIOEntity entity){
   DBIOEntityReflector reflector = entity.getReflector();
   try {
     for (Iterator i = entity.getMetadata().iterator(); i.hasNext();){
       DBIOMetadata dm = (DBIOMetadata) i.next();

       try {
         //if this is softfield, just set it to empty string and go to next;
         if (dm.isSoft()){
           // Soft fields go through setFieldValue, so the empty string is stored without
           // conversion.
           entity.setFieldValue(dm.getLookup(),"");
           continue;
         }

         Class objClass = reflector.getSetterClass(dm.getLookup());
         // A missing setter class yields a name that matches no branch, so the field gets DBIO's
         // unknown-type empty value.
         String classname = ((objClass!=null) ? objClass.getName() : dm.getLookup()+"FieldNotFound");

         log.debug("CLEARING ----------------> OBJTYPE: "+classname);

         Object emptyObj = null;

         // Primitive and boxed forms share one empty value. Date, List and Map fields get their
         // own empty values from DBIO as well.
         if (classname.equals("java.lang.Integer")||classname.equals("int")){
           emptyObj=DBIO.getEmptyInteger();
         }

         else if (classname.equals("java.lang.Long")||classname.equals("long")){
           emptyObj=DBIO.getEmptyLong();
         }
       
         else if (classname.equals("java.lang.Double")||classname.equals("double")){
           emptyObj=DBIO.getEmptyDouble();
         }

         else if (classname.equals("java.lang.Float")||classname.equals("float")){
             emptyObj=DBIO.getEmptyFloat();
           }

         else if (classname.equals("java.util.Date")){
           emptyObj=DBIO.getEmptyDate();
         }

         else if (classname.equals("java.util.List")){
           emptyObj=DBIO.getEmptyList();
         }

         else if (classname.equals("java.util.Map")){
           emptyObj=DBIO.getEmptyMap();
         }

         else if (classname.equals("java.lang.String")){
           emptyObj=DBIO.getEmptyString();
         }

         else {
           emptyObj=DBIO.getEmptyUnknown();
         }

         reflector.setFieldValue(dm.getLookup(),emptyObj,entity);
         log.debug("Clearing field: "+dm.getLookup());
       } catch (Exception e){
         // A failure on one field is logged, and the loop goes on with the next one.
         log.error("IGNORING: "+ e.getMessage());
         e.printStackTrace();
       }
     }
   } catch (Exception e){
     log.error("IGNORING: "+ e.getMessage());
     e.printStackTrace();
   }
 }

 /**
   * Gets the XML representation of the object.
   * Returns a string of XML data.
   * Ex: '<ProductBean type="...ProductBean">
   *        <ProductId>1</ProductId>
   *        <ProductNo></ProductNo>
   *        <ProductName>Widget A</ProductName>
   *        <ProductNotes>These are some notes.</ProductNotes>
   *        <QuantityInStock>23</QuantityInStock>
   *      </ProductBean>'
   */
  public String getXML()
  {
    this.init();
    String classname = StringUtils.getBaseClassName(this.getClass().getName());
    Document _document = null;
    Element _rootNode  = null;
    Element elt        = null;

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try
    {
      DocumentBuilder db = dbf.newDocumentBuilder();
      _document          = db.newDocument();

    }
    catch (ParserConfigurationException pe)
    {
      log.error("ParserConfigurationException in DBIOEntity.getXML()");
      pe.printStackTrace();
      _document          = null;
      // A parser failure is reported inside the returned string rather than thrown.
      return "<Error>DBIOEntity.getXML=Error creating xml parser.</Error>";
    }

    _rootNode  = _document.createElement(classname);

    _document.appendChild(_rootNode);
    _rootNode.setAttribute("type",this.getClass().getName());

    try
    {
      Iterator i = this.getMetadata().iterator();
      String tnodevalue = "";
      while (i.hasNext())
      {
        DBIOMetadata md = ((DBIOMetadata) i.next());
        if (!"AUDITUSERID".equals(md.getLookup().toUpperCase())) {
          elt = _document.createElement(md.getLookup());
          // A null value yields null here, and its element is left out entirely. getDOM writes an
          // empty element instead.
          tnodevalue = Objects.toString(this.getFieldValue(md.getLookup()), null);
          
          if (null != tnodevalue)  
          {
            elt.appendChild(_document.createTextNode(tnodevalue));
            _rootNode.appendChild(elt); 
          } 
        }
      }
    }
    catch(Exception e)
    {
      // An exception stops the loop, and the elements added so far are still serialized.
      e.printStackTrace();
    }

    return (DOMUtils.serializeDocument(_document));
  }

  /**
  * Sets an instance of the DBIOEntity through the XML representation of data.
  * Expects a <Node> object.
  */
  public void setXML(Node node)
  {
    // Each element child's name is used as a lookup, and its text goes through setFieldValue, so
    // it is converted to the field's type there. Text, comment and other non-element nodes are
    // skipped.
    NodeList attribs = node.getChildNodes();
    Node attrNode = null;

    for (int j = 0; j < attribs.getLength(); j++)
    {
      attrNode = attribs.item(j);
      if (attrNode.getNodeType() != Node.ELEMENT_NODE) continue;
      log.debug("     AttrNode name=" + attrNode.getNodeName());
      this.setFieldValue(attrNode.getNodeName(), DOMUtils.selectTextValueOfElement((Element) attrNode));
    }
  }

  /**
   * Gets the DOM representation of the object, with one element per metadata entry.
   * Returns null if no XML parser could be created.
   */
  public Document getDOM()
  {
    this.init();
    String classname = StringUtils.getBaseClassName(this.getClass().getName());
    Document _document = null;
    Element _rootNode  = null;
    Element elt        = null;

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try
    {
      DocumentBuilder db = dbf.newDocumentBuilder();
      _document          = db.newDocument();
    }
    catch (ParserConfigurationException pe)
    {
      log.error("ParserConfigurationException in DBIOEntity.getXML()");
      pe.printStackTrace();
      _document= null;
      // Returns null when no parser can be created.
      return _document;
    }

    _rootNode  = _document.createElement(classname);
    _document.appendChild(_rootNode);
    _rootNode.setAttribute("type",this.getClass().getName());

    try
    {
      Iterator i = this.getMetadata().iterator();

      while (i.hasNext())
      {
        DBIOMetadata md = ((DBIOMetadata) i.next());
        // Every metadata entry is written here, AuditUserId included, and null values become empty
        // elements.
        elt               = _document.createElement(md.getLookup());
        elt.appendChild(_document.createTextNode(Objects.toString(this.getFieldValue(md.getLookup()), "")));
        _rootNode.appendChild(elt);
      }
      return _document;
    }
    catch(Exception e)
    {
      // On an exception the partly built document is returned.
      System.out.println("DOM Creation error: " + e.getMessage());
    }

    return _document;
  }

  public void setAutodetectProperties(boolean value){
   this._autodetectProperties =value;
 }

  public boolean getAutodetectProperties(){
    return this._autodetectProperties;
  }

  public boolean selectSQL(String sql){
   this.init();
   boolean retval = false;
   try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      retval = dbio.sqlSelect(this,this._tx,sql);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.select: " + e.getMessage());
      e.printStackTrace();
      retval = false;
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;

 }

   public List selectSQLList(String sql){
     this.init();
     Vector retval = null;
     try {
       DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
       retval = dbio.sqlSelectList(this,this._tx,sql);
     } catch (Exception e) {
       log.error("Error during DBIOEntity.selectList: " + e.getMessage());
       e.printStackTrace();
       retval = new Vector();
       this.addError(e.getMessage());
     } finally {
       if (this.isConClosable) this.close();
     }
     return retval;
  }


  /**
   * Method which specifies whether or not the entity has a column with a specific name
   */
   public boolean hasColumn(String name){
     DBIOMetadata entry = DBIOMetadata.findByColumn(this.metadata,name);
     // Does not call init. The result only tests whether the found entry's column is non-empty.
     return (! "".equals(entry.getColumn()));
   }

  /**
   * <p>getter method for the database type that this DBIOEntity is targeted for</p>
   */
  private String getDBTarget(){
    return Constants.DBTARGET;
  }


  /**
   * <p>Sets a MAP's contents to be the fields of the object, static, custom etc.</p>
   */

    public void setMappedValues(Map m){
      Iterator i = m.keySet().iterator();
      while (i.hasNext()){
        // Keys must be Strings. Each value goes through setFieldValue, including its String
        // conversion, in the map's iteration order.
        String fieldname = (String) i.next();
        log.debug("----> found field name: "+fieldname);
        log.debug("---->   val = "+m.get(fieldname));
        setFieldValue(fieldname, m.get(fieldname));
      }
    }
  /**
   * <p>count() will return an int of the count of objects in the table represented by the Entity</p>
  */
  public int count() {
    this.init();
    int retval = 0;
    try {
      DBIO dbio = DBIOFactory.getInstance(this.getDBTarget());
      // Also returns 0 on failure, which can only be told apart from an empty table through
      // getErrors.
      retval = dbio.objListCount(this,this._tx);
    } catch (Exception e) {
      log.error("Error during DBIOEntity.count: " + e.getMessage());
      e.printStackTrace();
      retval = 0;
      this.addError(e.getMessage());
    } finally {
      if (this.isConClosable) this.close();
    }
    return retval;
  }

}
