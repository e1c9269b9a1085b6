package com.zalrefen.framework.dbio;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.regexp.RE;

public abstract class DBIO
{
  private static SystemLog log = SystemManager.getLog(DBIO.class.getName());

  public abstract String getTarget();

  public abstract String formatDbDateWrapper(String strDate);

  /**
   * The result is placed in the SQL as is, so it must already be a complete date literal or
   * expression.
   */
  public abstract String formatDbDate(Date date);

  public abstract String getDbSysdateSql();

  /**
   * Runs right after an insert, in the same unit of work. Column 1 of its first row must hold the
   * generated identity.
   */
  public abstract String getDBSpecificIdentitySQL();

  /**
   * These are the reserved table names that parseMetaData treats specially instead of as tables.
   */
  public static String [] getKeywords()
  {
    return new String [] { "KEY","IDENTITY","NOACTION","ORDER BY" };
  }

  /**
   * Replaces each single quote with two single quotes.
   * ie. it's -> it''s
   */
  private String fixApostrophe(String target,
                               int fromIndex)
  {
    // Recurses once per apostrophe, copying the text between them. Example: "it's" gives "it''s",
    // and "a''b" gives "a''''b".
    StringBuffer sbuf = new StringBuffer("");
    int apindex = target.indexOf("'",fromIndex);

    if(apindex > -1)
    {
      sbuf.append(target.substring(fromIndex,apindex));
      sbuf.append("''");
      sbuf.append(fixApostrophe(target,apindex+1));

      return sbuf.toString();
    }

    // When fromIndex equals the length, this yields "".
    return target.substring(fromIndex,target.length());
  }

  /**
   * Gets a SQL value from an object.
   *
   * @param fieldname String The name of the field
   * @param obj Object The object to be evaluated
   * @return String
   * @throws DBIOException
   * @throws DBIOEntityException
   * @throws DBIOEntityFieldNotFoundException
   */
   public String getSQLFieldValue(String fieldname,
                                  DBIOEntity obj)
     throws DBIOException, DBIOEntityException, DBIOEntityFieldNotFoundException
   {
     Object fieldValue = obj.getReflector().getFieldValue(fieldname,obj);
     return wrapSQLFieldValue(fieldValue);
   }

  /**
   * Gets the String value for the field, regardless of the type.
   *
   * @param fieldname
   * @param obj
   * @return
   * @throws DBIOException
   * @throws DBIOEntityException
   * @throws DBIOEntityFieldNotFoundException
   */
  private String getFieldValue(String fieldname,
                               DBIOEntity obj)
    throws DBIOException, DBIOEntityException, DBIOEntityFieldNotFoundException
    {
      Object fieldValue = getFieldValueAsObject(fieldname,obj);

      // A null field reads as "", which the filter checks treat as unset.
      if(fieldValue == null)
       return "";

      return fieldValue.toString();
    }

  private Object getFieldValueAsObject(String fieldname,
                                                DBIOEntity obj)
  throws DBIOException, DBIOEntityException, DBIOEntityFieldNotFoundException
  {
    return obj.getReflector().getFieldValue(fieldname,obj);
  }

  /**
   * Serializes an object to the database.
   *
   * @param obj
   * @throws DBIOException
   * @throws DBIOEntityException
   * @return
   */
  public boolean objInsert(DBIOEntity obj, DBIOTransaction tx)
      throws DBIOException, DBIOEntityException
  {
   return metaToSql(tx,obj,obj.getMetadata(),"Insert",null,null);
  }

/**
 * Insert a LIST of objects.
 * @param objList
 * @return
 */
public boolean objListInsert(Vector objList, DBIOTransaction tx)
    throws DBIOException, DBIOEntityException

{
  Enumeration e = objList.elements();
  while (e.hasMoreElements())
  {
      DBIOEntity obj = (DBIOEntity) e.nextElement();
      if(!objInsert(obj, tx))
      {
        //FIXME: handle error properly.
          return false;
      }
  }

  return true;
}

/**
 * updates a db row corresponding to the passed in object.
 * @param obj Object
 * @throws DBIOException
 * @throws DBIOEntityException
 * @return boolean
 */
 public boolean objUpdate(DBIOEntity obj, DBIOTransaction tx)
     throws DBIOException, DBIOEntityException
 {
   return metaToSql(tx,obj,obj.getMetadata(),"Update",null,null);
 }

  /**
   * deletes a db row corresponding to the passed in object.
   * @param obj Object
   * @throws DBIOException
   * @throws DBIOEntityException
   * @return boolean
   */
  public boolean objDelete(DBIOEntity obj, DBIOTransaction tx)
      throws DBIOException, DBIOEntityException
  {
   return metaToSql(tx,obj,obj.getMetadata(),"Delete",null,null);
  }

  /**
   * Delete an object from the database, one delete per table in the holder,
   * in the format:<table, <fields> >
   *
   * @param holder table names mapped to vectors of field metadata.
   * @param vKeys
   * @param obj
   * @return
   * @throws DBIOException
   */
  private boolean metaDelete(DBIOTransaction tx, DBIOEntity obj, Hashtable holder, Vector vKeys)
      throws DBIOException
  {
      String table = "";
      Vector fields = new Vector();
      boolean retval = true;
      int errorcount = 0;

      Enumeration e = holder.keys();
      while (e.hasMoreElements())
      {
          table = (String) e.nextElement();
          fields = (Vector) holder.get(table);

          // Every table is attempted even after one fails. The result is false if any table delete
          // failed.
          retval = tableDelete(tx, obj, table, fields, vKeys);
          if(!retval)
              errorcount++;
      }

      if(errorcount > 0)
          retval = false;
      else
          retval = true;

      return retval;
  }

  /**
   * Deletes the rows of a database table matching the non-empty key values
   * of the object.
   *
   * @param table The DB table.
   * @param fields The vector of fields.
   * @param keys The key metadata used to build the where clause.
   * @return boolean Success or failure of the delete.
   * @throws DBIOException
   */
  private boolean tableDelete(DBIOTransaction tx, DBIOEntity obj, String table, Vector fields, Vector keys)
      throws DBIOException
  {
      StringBuffer sql = new StringBuffer("Delete FROM ");
      sql.append(table);
      sql.append(" ");
      StringBuffer sqlb = new StringBuffer(" WHERE ");
      boolean retval = false;
      boolean isfirstwhere = true;

      try
      {
          Iterator i = keys.iterator();
          while(i.hasNext())
          {
            DBIOMetadata entry = (DBIOMetadata)i.next();
            String fieldvalue = getFieldValue(entry.getLookup(),obj);

            // skip this field if null or empty.
            if(fieldvalue.equals("") || fieldvalue.equals("0.0") || fieldvalue.equals("0") || fieldvalue.equals("null") || fieldvalue == null)
                continue;

            if(!isfirstwhere)
              sqlb.append(" AND ");
            else
              isfirstwhere = false;

             sqlb.append(entry.getColumn());
             sqlb.append("=");
             sqlb.append(getSQLFieldValue(entry.getLookup(),obj));
          }

      }
      catch (Exception e)
      {
         log.error("DBIO.tableDelete: delete exception: "+e.getMessage());
          e.printStackTrace();
          throw new DBIOException("dbio.deleteexception");
      }


      // append the where clause.
      sql.append( sqlb.toString());

      // No key gave a condition, so the statement would have no WHERE. The delete is refused by
      // throwing rather than run against the whole table.
      if(isfirstwhere)
      {
        log.error("DBIO.tableDelete: Aborting delete because no key specified.");
        throw new DBIOException("system.dbio.aborteddeletenokeys");
      }
      else
      {
        try
        {
          tx.setSQL(sql.toString());
          retval = tx.setRecords();
          return retval;
        }
        catch(Exception e)
        {
          log.error("DBIO.tableDelete: exception thrown: "+e.getMessage());
          e.printStackTrace();
          throw new DBIOException("system.dbio.requestfailed");
        }
      }
  }

  /**
   * Runs an update for each table in the holder.
   *
   * @param holder table names mapped to vectors of field metadata.
   * @param vKeys The key metadata used to build the where clause.
   * @return boolean false if any table update failed.
   * @throws DBIOException
   */
  private boolean metaUpdate(DBIOTransaction tx, DBIOEntity obj, Hashtable holder, Vector vKeys)
      throws DBIOException
  {
      String table = "";
      Vector fields = new Vector();
      boolean retval = true;
      int errorcount = 0;

      Enumeration e = holder.keys();
      while (e.hasMoreElements())
      {
          table = (String) e.nextElement();
          fields = (Vector) holder.get(table);

          // Every table is attempted even after one fails. The result is false if any table update
          // failed.
          retval = tableUpdate(tx, obj, table, fields, vKeys);
          if(!retval)
              errorcount++;
      }

      if(errorcount > 0)
          retval = false;
      else
          retval = true;

      return retval;
  }

  /**
   * Updates the rows of a database table matching the keys, setting the
   * given fields.  The value of a field is either its soft value or the
   * getter method of the DBIOEntity.
   *
   * @param table The DB table.
   * @param fields The vector of fields to set.
   * @param keys The key metadata used to build the where clause.
   * @return boolean Success or failure of the update.
   * @throws DBIOException
   */
  private boolean tableUpdate(DBIOTransaction tx, DBIOEntity obj, String table, Vector fields, Vector keys)
      throws DBIOException
  {
      StringBuffer sql = new StringBuffer("Update "+table+" SET ");
      StringBuffer sqla = new StringBuffer("");
      StringBuffer sqlb = new StringBuffer(" WHERE ");
      boolean retval = false;
      boolean isfirst = true;

      try
      {
          Iterator i = fields.iterator();
          while(i.hasNext())
          {
              DBIOMetadata entry = (DBIOMetadata)i.next();

              if(!isfirst)
              {
                  sqla.append(", ");
              }
              else
              {
                  isfirst = false;
              }
              sqla.append(entry.getColumn());
              sqla.append("=");
              if(entry.isSoft())
              {
                sqla.append(wrapSQLFieldValue(entry.getValue()));
              }
              else
              {
                sqla.append(getSQLFieldValue(entry.getLookup(),obj));
              }
          }

          isfirst = true;
          // Unlike delete and select, every key is used in the WHERE, including keys whose value
          // is zero or empty.
          i = keys.iterator();
          while(i.hasNext())
          {
             DBIOMetadata entry = (DBIOMetadata)i.next();

             if(!isfirst)
             {
               sqlb.append(" AND ");
             }
             else
             {
               isfirst = false;
             }

             sqlb.append(entry.getColumn());
             sqlb.append("=");
             sqlb.append(getSQLFieldValue(entry.getLookup(),obj));
          }

      }
      catch (Exception e)
      {
         log.error("DBIO.tableUpdate: exception thrown: "+e.getMessage());
          e.printStackTrace();
          throw new DBIOException("system.dbio.updateexception");
      }


      // append the where clause.
      sql.append(sqla.toString());
      sql.append(sqlb.toString());


      try
      {
          tx.setSQL(sql.toString());
          retval = tx.setRecords();
          // Zero affected rows counts as failure, and the entity gets an error code.
          if(!retval)
          {
            obj.addError("system.dbio.norecordsupdated");
          }
          return retval;
      }
      catch(Exception e)
      {
        log.error("DBIO.tableUpdate: exception thrown: "+e.getMessage());
          e.printStackTrace();
          throw new DBIOException("system.dbio.updateexception");

      }
  }

/**
 * Master of metadata transactions, passes appropriate metadata to correct metatransaction
 * function based on sqltype.
 * valid values: Insert, Select, Count, Delete, Update.
 * @param metadata ArrayList
 * @param sqltype String
 * @param vList Vector (for select and count calls) used to return a list of dbioentity's or
 * integers
 * @param whereClause String (for select and count calls) an extra where clause
 * @param obj DBIOEntity
 * @throws DBIOException
 * @throws DBIOEntityException
 * @return boolean
 */
private boolean metaToSql(DBIOTransaction tx, DBIOEntity obj, ArrayList metadata, String sqltype,
                                        Vector vList, String whereClause)
                                  throws DBIOException, DBIOEntityException
{
  boolean retval = false;

  Vector vKeys = new Vector();
  Hashtable holder = new Hashtable();

  // An sqltype other than the five names below leaves the result false without running SQL.
  if(parseMetaData(obj,metadata,vKeys,holder,sqltype))
  {
    if(sqltype.equals("Insert"))
        retval = metaInsert(tx, obj,holder,vKeys);
    else if(sqltype.equals("Select"))
        retval = metaSelect(tx, obj,holder,vKeys,vList, whereClause);
    else if(sqltype.equals("Count"))
      retval = metaCount(tx, obj,holder,vKeys,vList, whereClause);
    else if(sqltype.equals("Delete"))
        retval = metaDelete(tx, obj,holder,vKeys);
    else if(sqltype.equals("Update"))
        retval = metaUpdate(tx, obj,holder,vKeys);
  }

  return retval;
}

/**
 * Parse the metadata object, filling out the keys vector and the holder
 * hashtable.
 *
 * @param metadata The metadata object.
 * @param vKeys receives the key and identity entries.
 * @param holder hashtable containing keys which are table names, and values which are
 * vectors of field entries.
 * @param sqltype String
 * @return boolean success or failure
 */
private boolean parseMetaData(DBIOEntity obj, ArrayList metadata, Vector vKeys, Hashtable holder, String sqltype)
    throws DBIOException
{
    try
    {
      Iterator i =   metadata.iterator();
      while(i.hasNext())
      {
        DBIOMetadata entry = (DBIOMetadata)i.next();
        log.debug("parseMetaData: field="+entry.getLookup());
        // Entries under the reserved table names from getKeywords are routed here and never become
        // table columns. NOACTION and ORDER BY entries are left out of the SQL entirely.
        if(entry.getTable().equals("NOACTION") || entry.getTable().equals("ORDER BY"))
        {
          // not part of the generated sql.
        }
        else if(entry.getTable().equals("IDENTITY"))
        {
          // IDENTITY entries act as keys for select, count, update and delete. On insert they are
          // skipped, because the database generates the value.
          if(!sqltype.equals("Insert")) //don't do keys on inserts.
          {
              vKeys.addElement(entry);
          }
        }
        else if(entry.getTable().equals("KEY"))
        {
            vKeys.addElement(entry);
        }
        else if(holder.containsKey(entry.getTable()))
        {
          Vector currFields = (Vector)holder.get(entry.getTable());
          currFields.addElement(entry);
          holder.put(entry.getTable(),currFields);
        }
        else
        {
          Vector currFields = new Vector();
          currFields.addElement(entry);
          holder.put(entry.getTable(),currFields);
        }
      }

      // This method returns true or throws. It never returns false.
      return true;
    }
    catch(Exception e)
    {

      log.error("DBIO.parseMetaData: exception thrown: "+e.getMessage());
      throw new DBIOException("system.dbio.exception");
    }
  }

  /**
   * metadata functionality for insert.
   *
   * @param holder hashtable containing keys which are table names, and values which are
   * vectors of field entries.
   * @param vKeys key entries added to the fields of each table.
   * @return boolean success
   * @throws DBIOException
   */
  private boolean metaInsert(DBIOTransaction tx, DBIOEntity obj, Hashtable holder, Vector vKeys)
      throws DBIOException
  {
      String table = "";
      Vector fields = new Vector();

      boolean retval;
      Enumeration e = holder.keys();
      while (e.hasMoreElements())
      {
          table = (String) e.nextElement();
          fields = (Vector) holder.get(table);

          // get keys which have been determined, or inserted into the holder.
          Enumeration ee = vKeys.elements();
          while (ee.hasMoreElements())
          {
              fields.addElement(ee.nextElement());
          }

          retval = tableInsert(tx, obj, table, fields);
          if(!retval)
              return retval;
      }
      return true;
  }

  /**
   * Functionality for record retrieval.
   *
   * @param holder hashtable containing keys which are table names, and values which are
   * vectors of field entries.
   * @param vKeys key entries added to the fields of each table.
   * @param vList receives the selected objects.
   * @param whereClause extra where clause
   * @return
   * @throws DBIOException
   */
  private boolean metaSelect(DBIOTransaction tx, DBIOEntity obj, Hashtable holder, Vector vKeys, Vector vList, String whereClause)
      throws DBIOException, DBIOEntityException
  {
      String table = "";
      Vector fields = new Vector();

      boolean retval;
      Enumeration e = holder.keys();
      while (e.hasMoreElements())
      {
          table = (String) e.nextElement();
          fields = (Vector) holder.get(table);

          // get keys which have been determined, or inserted into the holder.
          Enumeration ee = vKeys.elements();
          while (ee.hasMoreElements())
          {
              fields.addElement(ee.nextElement());
          }

          retval = tableSelect(tx, obj, table, fields, vList, whereClause);
          if(!retval)
              return retval;
      }
      return true;
  }

  private boolean metaCount(DBIOTransaction tx, DBIOEntity obj, Hashtable holder, Vector vKeys, Vector vList, String whereClause)
        throws DBIOException, DBIOEntityException
  {
      String table = "";
      Vector fields = new Vector();

      boolean retval;
      Enumeration e = holder.keys();
      while (e.hasMoreElements())
      {
          table = (String) e.nextElement();
          fields = (Vector) holder.get(table);

          // get keys which have been determined, or inserted into the holder.
          Enumeration ee = vKeys.elements();
          while (ee.hasMoreElements())
          {
              fields.addElement(ee.nextElement());
          }

          retval = tableCount(tx, obj, table, fields, vList, whereClause);
          if(!retval)
              return retval;
      }
      return true;
  }


  /**
   * inserts records into the specified table using the fields in the
   * supplied vector of metadata nodes.
   *
   * @param table The table.
   * @param fields
   * @return boolean
   * @throws DBIOException
   */
  private boolean tableInsert(DBIOTransaction tx, DBIOEntity obj, String table, Vector fields)
      throws DBIOException
  {
      StringBuffer sql = new StringBuffer();
      sql.append("INSERT INTO ");
      StringBuffer sqla = new StringBuffer();
      StringBuffer sqlb = new StringBuffer();

      try
      {
          boolean isfirst = true;

          Iterator i =   fields.iterator();
          while(i.hasNext())
          {
              DBIOMetadata entry = (DBIOMetadata)i.next();

              if(!isfirst)
              {
                  sqla.append(", ");
                  sqlb.append(", ");
              }
              else
              {
                  isfirst = false;
              }
              sqla.append(entry.getColumn());
              log.debug(" on column ->"+entry.getColumn());
              if(entry.isSoft())
              {
                log.debug(" is soft...  returning: "+wrapSQLFieldValue(entry.getValue()));
                sqlb.append(wrapSQLFieldValue(entry.getValue()));
              }
              else
              {
                log.debug(" is hardfield...  returning: "+getSQLFieldValue(entry.getLookup(),obj));
                sqlb.append(getSQLFieldValue(entry.getLookup(),obj));
              }
          }
      }
      catch(Exception e)
      {
          // Any failure while building the column and value lists surfaces as a DBIOException
          // carrying the original exception text.
          throw new DBIOException(e.toString());
      }

      sql.append(table);
      sql.append(" (");
      sql.append(sqla);
      sql.append(") VALUES (");
      sql.append(sqlb);
      sql.append(")");

      tx.setSQL(sql.toString());
      boolean autoCommit = tx.getAutoCommit();
      tx.setAutoCommit(false);

      // Autocommit is switched off so that the insert and the identity query run as one unit. The
      // caller's setting is restored in finally whatever happens.
      boolean retval = false;
      try
      {
        retval = tx.setRecords();

        if(retval)
        {
          // Get the identity column and assign it to this object.
          try
          {
            ArrayList elements = obj.getMetadata();
            Iterator i = elements.iterator();
            while(i.hasNext())
            {
                DBIOMetadata entry = (DBIOMetadata)i.next();

                String fieldname = entry.getLookup();
                String fieldtable = entry.getTable();

                // The identity column is left out of the insert (parseMetaData drops IDENTITY from
                // the keys on Insert). The value the database generated is read back and set on
                // the entity.
                if("IDENTITY".equals(fieldtable))
            {
              // Get identity (database-specific command).
              String identitySQL = getDBSpecificIdentitySQL();

              tx.setSQL(identitySQL);
              // getDBSpecificIdentitySQL must return a query whose first row and column hold the
              // new identity.
              if(tx.getRecords())
              {
                if(tx.getResultSet().next())
                {
                  DBIOEntityReflector reflector = obj.getReflector();
                  // The Java type of the setter decides how column 1 is read. Types not listed
                  // here throw.
                  Class fieldClass = reflector.getSetterClass(fieldname);
                  String fieldType = fieldClass.getName();
                  log.debug("FOUND IDENTITY="+tx.getResultSet().getString(1));

                  if(fieldType.equals("java.lang.String"))
                  {
                    reflector.setFieldValue(fieldname,tx.getResultSet().getString(1),obj);
                  }
                  else if(fieldType.equals("java.lang.Integer") || fieldType.equals("int"))
                  {
                    reflector.setFieldValue(fieldname, new Integer(tx.getResultSet().getInt(1)),obj);
                  }
                  else if(fieldType.equals("java.lang.Long") || fieldType.equals("long"))
                  {
                    reflector.setFieldValue(fieldname, new Long(tx.getResultSet().getLong(1)),obj);
                  }
                  else if(fieldType.equals("java.lang.Boolean") || fieldType.equals("boolean"))
                  {
                    reflector.setFieldValue(fieldname, new Boolean(tx.getResultSet().getBoolean(1)),obj);
                  }
                  else
                  {
                    log.error("DBIO.tableInsert: IdentityTypeNotFound");
                    throw new DBIOException("system.dbio.exception");
                  }
                  //end of setfield if else block.
                }
                else
                {
                  log.error("DBIO.tableInsert: could not find identity column.");
                  throw new DBIOException("system.dbio.exception");
                }
              }
              //end of getRecords from identity call.
            }
            // end of Identity handling if block.
            }
            //end of outer while loop.
            // an insert in autocommit mode is committed with its identity;
            // in an open transaction it waits for the caller's commit or rollback.
            if(autoCommit)
              tx.commit();
          }
          catch(Exception e)
          {
            log.error("DBIO.tableInsert: exception thrown: "+e.getMessage());
            e.printStackTrace();
            throw new DBIOException("system.dbio.exception");
          }
        }
        //end of retval true if block.
      }
      finally
      {
        tx.setAutoCommit(autoCommit);
      }
    return retval;
  }

//
// selection methods.
//

  /**
   * Gets a list of objects. The select statement is built using the object data,
   * if identity or keys are in the object, those can be used to retrieve
   * single records.
   * @param obj DBIOEntity
   * @throws DBIOException
   * @throws DBIOEntityException
   * @return Vector
   */
  public Vector objListSelect(DBIOEntity obj, DBIOTransaction tx)
      throws DBIOException, DBIOEntityException
  {
    Vector v = new Vector();
    boolean retval = metaToSql(tx,obj,obj.getMetadata(),"Select",v,null);
    if(!retval){log.error("Error: list select failure.");}
    return v;
  }

  /**
   * Gets a count of objects which match the type passed in.
   * @param obj DBIOEntity
   * @throws DBIOException
   * @throws DBIOEntityException
   * @return int
   */
  public int objListCount(DBIOEntity obj, DBIOTransaction tx)
      throws DBIOException, DBIOEntityException
  {
    Vector v = new Vector();
    boolean retval = metaToSql(tx,obj,obj.getMetadata(),"Count",v,null);
    if(!retval){log.error("Error: list count failure.");}
    Iterator vi = v.iterator();

    // With no count row (for example, a failed count), this yields 0.
    if(vi.hasNext())
      return ((Integer)vi.next()).intValue();
    else
      return 0;
  }

  /**
   * retrieval.  This method is called based on
   * the xml metadata object passed to it.
   *
   * @param obj The DBIOEntity for database retrieval.
   * @return
   * @throws DBIOException
   * @throws DBIOEntityException
   */
  public boolean objSelect(DBIOEntity obj, DBIOTransaction tx)
      throws DBIOException, DBIOEntityException
  {
    log.debug("objSelect: metadata size="+obj.getMetadata().size());
    Vector objList = new Vector();
    boolean retval = metaToSql(tx,obj,obj.getMetadata(),"Select",objList, null);

    // More than one row means the entity holds only the first row's data. It is cleared and false
    // is returned, so callers see no partial match.
    if(objList.size() > 1)
    {
      log.error("DBIO.objSelect: Multiple select rows returned, just returning a new record. (this may be intended)");
      obj.clear();
      retval = false;
    }

    return retval;
  }

  /**
   * retrieval.  This method is called based on
   * the xml metadata object passed to it.
   *
   * @param obj The DBIOEntity for database retrieval.
   * @param where String arbitrary 'where' clause as applied to DB column names
   * @return
   * @throws DBIOException
   * @throws DBIOEntityException
   */
  public boolean objSelect(DBIOEntity obj, String where, DBIOTransaction tx)
      throws DBIOException, DBIOEntityException
  {
      Vector objList = new Vector();
      boolean retval = metaToSql(tx,obj,obj.getMetadata(),"Select",objList,where);

      // Same rule as the other objSelect: several matches clear the entity and return false.
      if(objList.size() > 1)
      {
        log.debug("Multiple select rows returned, clear this record.");
        obj.clear();
        retval = false;
      }

      return retval;
  }

  /**
   * retrieval into a vector.  This method is called based on
   * the xml metadata object passed to it.
   *
   * @param table The table.
   * @param obj The DBIOEntity.
   * @param fields The fields.
   * @param objList The list of objects returned (should be empty on entry).
   * @param whereClause extra where clause
   * @return boolean
   * @throws DBIOException
   */
  private boolean tableSelect(DBIOTransaction tx, DBIOEntity obj, String table, Vector fields, Vector objList, String whereClause)
      throws DBIOException
  {
      StringBuffer sql = new StringBuffer("SELECT ");
      StringBuffer sqla = new StringBuffer();
      StringBuffer sqlb = new StringBuffer();
      StringBuffer sqlc = new StringBuffer();
      boolean isfirstwhere = true;
      boolean isfirst = true;
      boolean retval = true;
      DBIOEntityReflector reflector = obj.getReflector();
      Class fieldClass = null;
      String fieldType = null;

      try
      {
          if(table == null)
          {
            log.error("DBIO.tableSelect: table is null");
            //maybe return false here instead of throwing exception, this would be needed
            //if we have select only classes.  instead of datastored and other classes.
            throw new DBIOException("system.dbio.nulltable");
          }

          // An extra clause that starts with ORDER BY is kept as a trailing order only, and the
          // WHERE is still built from field values. Any other clause, even one that holds ORDER BY
          // later on, becomes the whole WHERE text, and field values are then ignored. Example:
          // "ORDER BY name" gives "SELECT ... WHERE a=1 ORDER BY name", while "a=2 ORDER BY name"
          // gives "SELECT ... WHERE a=2 ORDER BY name".
          if(whereClause != null)
          {
            // The match runs on an upper-cased copy, but the text kept comes from the original
            // string, so its casing is preserved.
            RE re = new RE("(ORDER BY *)");
            if(re.match(whereClause.toUpperCase()))
            {
              int iStart = re.getParenStart(1);
              log.info("Order by clause: "+re.getParen(1)+" Starts at position: "+iStart);
              if(iStart == 0)
              {
                sqlc.append(whereClause.substring(iStart,whereClause.length()));
                // Clearing the clause here is what keeps buildwhereclause true below.
                whereClause = null;
              }
              else
              {
                sqlb.append(whereClause);
              }
            }
            else
            {
             sqlb.append(whereClause);
            }
          }

          boolean buildwhereclause = true;

          if(whereClause != null)
            buildwhereclause = false;

          Iterator i = fields.iterator();
          while(i.hasNext())
          {
              DBIOMetadata entry = (DBIOMetadata)i.next();
              String fieldname = entry.getColumn();
              String fieldvalue = null;
              if(entry.isSoft())
              {
                if(entry.getValue() == null)
                  fieldvalue = "";
                else
                  fieldvalue = entry.getValue().toString();
              }
              else
              {
                fieldvalue = getFieldValue(entry.getLookup(),obj);
              }

              if(isfirst)
              {
                isfirst = false;
              }
              else
              {
                sqla.append(", ");
              }
              sqla.append(fieldname);

              if(buildwhereclause)
              {
                if(entry.isSoft())
                {
                  fieldClass = null;
                  fieldType = entry.getValueType();
                }
                else
                {
                  fieldClass = reflector.getSetterClass(entry.getLookup());
                  fieldType = fieldClass.getName();
                }

                // skip this field if null or empty.
                if(fieldvalue == null || fieldvalue.equals("") || fieldvalue.equals("0.0") || fieldvalue.equals("0") || fieldvalue.equals("null"))
                  continue;

                // skip this field if it is boolean type.
                if(fieldType.equals("boolean"))
                {
                  continue;
                }

                if(!isfirstwhere)
                  sqlb.append(" AND ");
                else
                  isfirstwhere = false;

                sqlb.append(fieldname);
                sqlb.append("=");
                if(entry.isSoft())
                {
                  // A soft value is always quoted as a string, whatever its value type, after its
                  // apostrophes are doubled.
                  sqlb.append("'"+fixApostrophe(fieldvalue,0)+"'");
                }
                else
                {
                  sqlb.append(getSQLFieldValue(entry.getLookup(),obj));
                }
              }
            }
            sql.append(sqla);
            sql.append(" FROM ");
            sql.append(table);

            if(!sqlb.toString().equals(""))
              sql.append(" WHERE ");

            sql.append(sqlb);

            if(!sqlc.toString().equals(""))
              sql.append(" "+sqlc);

            log.debug("SQL: "+sql.toString());

            tx.setSQL(sql.toString());
            int reccnt = 0;
            if(tx.getRecords())
            {
              boolean first = true;

              while(tx.getResultSet().next())
              {
                // if we have multiple records returned, we should make a new obj.
                if(!first)
                {
                  // Every row after the first gets a fresh instance. The first row fills the
                  // entity passed in, so the caller's object holds row one.
                  obj = getNewInstance(obj);
                }

                reccnt++;
                // Result columns are read by position in the order of fields, which is the order
                // used to build the select list above. The two loops must walk the same vector in
                // the same order.
                int i1 = 0;
                Iterator it = fields.iterator();
                while(it.hasNext())
                {
                  i1++;
                  DBIOMetadata entry = (DBIOMetadata)it.next();
                  String fieldname = entry.getLookup();
                  log.debug("Working on: "+entry.getLookup()+" in "+entry);
                  if(entry.isSoft())
                  {
                    // A soft value is stored in the matching metadata entry of the current
                    // instance, not in the entry taken from fields.
                    DBIOMetadata softentry = DBIOMetadata.findByLookup(obj.getMetadata(),entry.getLookup());
                    softentry.setValue(tx.getResultSet().getString(i1));
                    continue;
                  }

                  fieldClass = reflector.getSetterClass(fieldname);
                  fieldType = fieldClass.getName();

                  if(fieldType.equals("java.lang.String"))
                  {
                    String tempstr = "";
                    Object value = tx.getResultSet().getObject(i1);
                    if (value instanceof Clob)
                    {
                        Clob clob = (Clob) value;
                        // A CLOB is read in full from position 1, which is the first character in
                        // JDBC.
                        tempstr = clob.getSubString(1, (int) clob.length());
                    }
                    else
                    {
                        tempstr = tx.getResultSet().getString(i1);
                    }
                    // CHAR columns come back padded to their width, so they are trimmed. A null
                    // string is left as null.
                    if (tx.getResultSetMetaData().getColumnType(i1) == Types.CHAR && tempstr != null)
                    {
                      tempstr = tempstr.trim();
                    }
                    reflector.setFieldValue(fieldname,tempstr,obj);
                  }
                  else if(fieldType.equals("java.lang.Integer") || fieldType.equals("int"))
                  {
                    // JDBC getInt/getLong/getFloat/getDouble return 0 for SQL NULL, so a null
                    // column reads as zero here.
                    reflector.setFieldValue(fieldname, new Integer(tx.getResultSet().getInt(i1)),obj);
                  }
                  else if(fieldType.equals("java.lang.Long") || fieldType.equals("long"))
                  {
                    reflector.setFieldValue(fieldname, new Long(tx.getResultSet().getLong(i1)),obj);
                  }
                  else if(fieldType.equals("java.lang.Float") || fieldType.equals("float"))
                  {
                    reflector.setFieldValue(fieldname, new Float(tx.getResultSet().getFloat(i1)),obj);
                  }
                  else if(fieldType.equals("java.lang.Double") || fieldType.equals("double"))
                  {
                    reflector.setFieldValue(fieldname, new Double(tx.getResultSet().getDouble(i1)),obj);
                  }
                  else if(fieldType.equals("java.util.Date") )
                  {
                    // getTimestamp returns a java.sql.Timestamp, which is a java.util.Date.
                    reflector.setFieldValue(fieldname, tx.getResultSet().getTimestamp(i1),obj);
                  }
                  else if(fieldType.equals("java.lang.Boolean") || fieldType.equals("boolean"))
                  {
                    try
                    {
                      // Booleans are first read as numbers, where any non-zero value is true.
                      // Drivers that refuse that fall back to getBoolean. If both reads fail, the
                      // field is set to false and the error is logged.
                      int tempInt = tx.getResultSet().getInt(i1);
                      if(tempInt == 0)
                        reflector.setFieldValue(fieldname, new Boolean(false),obj);
                      else
                        reflector.setFieldValue(fieldname, new Boolean(true),obj);
                    }
                    catch (Exception e1)
                    {
                      try
                      {
                        boolean tempBoolean = tx.getResultSet().getBoolean(i1);
                        if(!tempBoolean)
                          reflector.setFieldValue(fieldname, new Boolean(false),obj);
                        else
                          reflector.setFieldValue(fieldname, new Boolean(true),obj);
                      }
                      catch (Exception e2)
                      {
                        log.error("DBIO Error retrieving boolean value..."+e2.getMessage());
                        reflector.setFieldValue(fieldname, new Boolean(false),obj);
                      }
                    }
                  }
                }
                objList.add(obj);
                first = false;
              }

              // A query that ran but matched no rows is reported as failure.
              if(reccnt==0)
                retval = false;

              return retval;
            }
            else retval = false;

            return retval;
      }
      catch(Exception e)
      {
          log.error("DBIO.tableSelect: exception thrown: "+e.getMessage());
          e.printStackTrace();
          throw new DBIOException("system.dbio.exception");
      }
  }

  private boolean tableCount(DBIOTransaction tx, DBIOEntity obj, String table, Vector fields, Vector objList, String whereClause)
     throws DBIOException
 {
     StringBuffer sql = new StringBuffer("SELECT ");
     StringBuffer sqla = new StringBuffer();
     StringBuffer sqlb = new StringBuffer();
     StringBuffer sqlc = new StringBuffer();
     boolean isfirstwhere = true;
     boolean isfirst = true;
     boolean retval = true;
     DBIOEntityReflector reflector = obj.getReflector();
     Class fieldClass = null;
     String fieldType = null;

     try
     {
         if(table == null)
         {
           log.error("DBIO.tableSelect: table is null");
           //maybe return false here instead of throwing exception, this would be needed
           //if we have select only classes.  instead of datastored and other classes.
           throw new DBIOException("system.dbio.nulltable");
         }

         if(whereClause != null)
         {
           RE re = new RE("(ORDER BY *)");
           if(re.match(whereClause.toUpperCase()))
           {
             int iStart = re.getParenStart(1);
             log.info("Order by clause: "+re.getParen(1)+" Starts at position: "+iStart);
             if(iStart == 0)
             {
               sqlc.append(whereClause.substring(iStart,whereClause.length()));
               whereClause = null;
             }
             else
             {
               sqlb.append(whereClause);
             }
           }
           else
           {
            sqlb.append(whereClause);
           }
         }

         boolean buildwhereclause = true;

         if(whereClause != null)
           buildwhereclause = false;

         Iterator i = fields.iterator();
         while(i.hasNext())
         {
             DBIOMetadata entry = (DBIOMetadata)i.next();
             String fieldname = entry.getColumn();
             String fieldvalue = null;
             if(entry.isSoft())
             {
               if(entry.getValue() == null)
                 fieldvalue = "";
               else
                 fieldvalue = entry.getValue().toString();
             }
             else
             {
               fieldvalue = getFieldValue(entry.getLookup(),obj);
             }

             if(isfirst)
             {
               isfirst = false;
             }
             else
             {
               sqla.append(", ");
             }
             sqla.append(fieldname);

             if(buildwhereclause)
             {
               if(entry.isSoft())
               {
                 fieldClass = null;
                 fieldType = entry.getValueType();
               }
               else
               {
                 fieldClass = reflector.getSetterClass(entry.getLookup());
                 fieldType = fieldClass.getName();
               }

               // skip this field if null or empty.
               if(fieldvalue == null || fieldvalue.equals("") || fieldvalue.equals("0.0") || fieldvalue.equals("0") || fieldvalue.equals("null"))
                 continue;

               // skip this field if it is boolean type.
               if(fieldType.equals("boolean"))
               {
                 continue;
               }

               if(!isfirstwhere)
                 sqlb.append(" AND ");
               else
                 isfirstwhere = false;

               sqlb.append(fieldname);
               sqlb.append("=");
               if(entry.isSoft())
               {
                 sqlb.append("'"+fixApostrophe(fieldvalue,0)+"'");
               }
               else
               {
                 sqlb.append(getSQLFieldValue(entry.getLookup(),obj));
               }
             }
           }
           // Only COUNT(*) is selected. The field list built above serves just to shape the WHERE
           // clause.
           sql.append(" COUNT(*) ");
           sql.append(" FROM ");
           sql.append(table);

           if(!sqlb.toString().equals(""))
             sql.append(" WHERE ");

           sql.append(sqlb);

          log.debug("SQL: "+sql.toString());

          tx.setSQL(sql.toString());
          if(tx.getRecords())
          {
            ResultSet rs = tx.getResultSet();
            // One Integer is added per table counted. objListCount reads only the first.
            if(rs.next())
              objList.add(new Integer(rs.getInt(1)));

            return retval;
          }
          else retval = false;

          return retval;
     }
     catch(Exception e)
     {
         log.error("DBIO.tableSelect: exception thrown: "+e.getMessage());
         e.printStackTrace();
         throw new DBIOException("system.dbio.exception");
     }
 }

/**
 * Retrieves multiple records based on an object update.
 *
 * @param obj DBIOEntity
 * @param where String
 * @throws DBIOException
 * @throws DBIOEntityException
 * @return Vector
 */
public Vector objListSelect(DBIOEntity obj, String where, DBIOTransaction tx)
        throws DBIOException, DBIOEntityException
{
    Vector v = new Vector();
    boolean retval = metaToSql(tx,obj,obj.getMetadata(),"Select",v,where);
    if(!retval){log.error("Error: list select failure");}
    return v;
}

/**
 * gets records from the datastore and creates a hashmap
 * on the identity of the object passed in.
 *
 * @param obj DBIOEntity
 * @throws DBIOException
 * @throws DBIOEntityException
 * @return HashMap
 */
public HashMap objHashSelect(DBIOEntity obj, DBIOTransaction tx)
        throws DBIOException, DBIOEntityException
{
    return objHashSelect(obj,null,tx);
}

/**
 * gets records from the datastore and creates a hashmap
 * on the identity of the object passed in.
 *
 * @param obj DBIOEntity
 * @param where
 * @throws DBIOException
 * @throws DBIOEntityException
 * @return HashMap
 */
public HashMap objHashSelect(DBIOEntity obj, String where, DBIOTransaction tx)
        throws DBIOException, DBIOEntityException
{
    //should retrieve all records.
    Vector v = new Vector();
    boolean retval = metaToSql(tx,obj,obj.getMetadata(),"Select",v,where);
    // No matching rows also arrives here as false, so an empty result throws rather than returning
    // an empty map.
    if(!retval)
    {
      log.error("DBIO.objHashSelect: select failed.");
      throw new DBIOException("system.dbio.exception");
    }
    HashMap m = new HashMap();

    //retval successful, now find the 'identity' object in the metadata,
    //then call the get method in obj.reflector.

    DBIOMetadata identity = DBIOMetadata.findByTable(obj.getMetadata(),"IDENTITY");

    // The map is keyed by identity, so an entity without an IDENTITY entry cannot be mapped.
    if(identity == null)
    {
      log.error("DBIO.objHashSelect: no identity field found.");
      throw new DBIOException("system.dbio.noidentity");
    }

    String fieldmethod = identity.getLookup();
    DBIOEntityReflector reflector = obj.getReflector();

    Iterator i = v.iterator();
    while(i.hasNext())
    {
      Object nextObj = i.next();
      // Keys are the string form of the identity. Example: identity 42 gives key "42". A repeated
      // identity keeps the later row.
      m.put(""+reflector.getFieldValue(fieldmethod,nextObj),nextObj);
    }

    return m;
}

  /**
   * Wraps a single quote around a field value, formats Date correctly.
   *
   * @param fieldValue The field value.
   * @return String formatted SQL.
   * @throws DBIOException
   * @throws DBIOEntityException
   * @throws DBIOEntityFieldNotFoundException
   */
  public String wrapSQLFieldValue(Object fieldValue)
      throws DBIOException, DBIOEntityException, DBIOEntityFieldNotFoundException
  {
      log.debug("wrapSQLFieldValue incoming fieldValue: "+fieldValue);
      String returnValue = "";

      // Strings have apostrophes doubled and are wrapped in quotes. Example: O'Brien becomes
      // 'O''Brien'. A blank or all-space string becomes '' and loses its spaces.
      if(fieldValue instanceof String)
      {
        log.debug(" is instance of String.");
        returnValue = fixApostrophe(fieldValue.toString(),0);

        if(returnValue.trim().equals(""))
        {
          returnValue = "''";
        }
        else
        {
          StringBuffer sbuf = new StringBuffer("'");
          sbuf.append(returnValue);
          sbuf.append("'");
          returnValue = sbuf.toString();
        }
      }
      else if(fieldValue instanceof Date)
      {
        log.debug(" is instance of Date");

        returnValue = formatDbDate((Date)fieldValue);
      }
      else if(fieldValue instanceof Integer)
      {
        returnValue = fieldValue.toString();
      }
      else if(fieldValue instanceof Long)
      {
        returnValue = fieldValue.toString();
      }
      else if(fieldValue instanceof Float)
      {
        returnValue = fieldValue.toString();
      }
      else if(fieldValue instanceof Double)
      {
        returnValue = fieldValue.toString();
      }
      else if(fieldValue instanceof Boolean)
      {
        // Booleans are written as 1 or 0, matching the numeric read in tableSelect.
        if(fieldValue.toString().equals("true"))
        {
          returnValue = "1";
        }
        else
        {
          returnValue = "0";
        }
      }
      else
      {
          // null becomes the SQL keyword null, unquoted. Any type not listed above throws.
          if(fieldValue != null)
          {
            log.error("DBIO.getSQLFieldValue: UnrecognizedFieldType:"+fieldValue.getClass().getName());
            throw new DBIOException("system.dbio.unrecognizedfieldtype:"+fieldValue.getClass().getName());
          }
          else
          {
            returnValue = null;
          }
      }

      if(returnValue == null)
      {
        return "null";
      }
      else
      {
        return returnValue;
      }
  }

  /**
   * gets a new instance for selects which return multiple rows from
   * the datastore.  (multiple objects are likely to be returned on
   * non boolean searches).
   * @param obj The DBIOEntity.
   * @return DBIOEntity
   */
  public static DBIOEntity getNewInstance(DBIOEntity obj) throws DBIOException
  {
    DBIOEntity newObj = null;
    try
    {
      // Requires a public no-argument constructor. The table name is copied over before init()
      // runs.
      newObj = obj.getClass().newInstance();
      newObj.setDBIOTableName(obj.getDBIOTableName());
      newObj.init();
    }
    catch(Exception e)
    {
      System.out.println("ERROR. DBIO.getNewInstance()-could not create instance of "+obj.getClass().getName());
      throw new DBIOException("system.dbio.couldnotcreateinstance");
    }

    return newObj;
  }

  // empty string value.
  public static String getEmptyString(){ return "";}
  // empty integer value.
  public static Integer getEmptyInteger(){ return new Integer(0);}
  // empty long value.
  public static Long getEmptyLong(){ return new Long(0);}
  // empty date value.
  public static Date getEmptyDate(){ return null;}
  // empty double value.
  public static Double getEmptyDouble(){ return new Double(0.0);}
  // empty float value.
  public static Float getEmptyFloat(){ return new Float(0);}
  // empty list value (putting a list in a list shouln't be used).
  public static List getEmptyList(){ return null;}
  // empty map value (putting a list in a list shouln't be used).
  public static Map getEmptyMap(){ return null;}
  // default empty value for objects that aren't handled.
  public static Object getEmptyUnknown(){ return null;}

  protected boolean sqlSelect(DBIOEntity obj, DBIOTransaction tx, String sql)
      throws DBIOException, DBIOEntityException, SQLException
  {
      log.debug("selectSQL: metadata size="+obj.getMetadata().size());

      // Only the first result row is used. Later rows are ignored.
      if(!isValidIncomingSQL(sql))
      {
        obj.addError("dbioerror.invalidsql");
        return false;
      }

      tx.setSQL(sql);
      if(!tx.getRecords())
      {
        obj.addError("dbioerror.failedexecute");
        return false;
      }

      ResultSetMetaData rsmd = tx.getResultSetMetaData();
      ResultSet rs = tx.getResultSet();

      // An empty result is reported as an error on the entity, just like a failed execute.
      if(!rs.next())
      {
        obj.addError("dbioerror.failedexecute");
        return false;
      }

      Object colobj = null;

      log.debug("DBIO.sqlSelect: ready to run.");

      for(int colIndex = 1; colIndex <= rsmd.getColumnCount(); colIndex++)
      {
        String colname = rsmd.getColumnName(colIndex);

        // convert Big Decimals to integers.
        colobj = convertObject(rs.getObject(colIndex));

        log.debug("SQLSELECT: found a column: "+colname);
        log.debug("SQLSELECT: found a value: "+colobj);
        String colobjname = "";
        if(colobj != null) colobjname = colobj.getClass().getName();

        // Result columns are matched to metadata by column name. An entry whose column is "" is
        // treated as no match.
        DBIOMetadata md = DBIOMetadata.findByColumn(obj.getMetadata(),colname);

        if(!"".equals(md.getColumn()))
        {
          log.debug("SQLSELECT: column already exists in dbioentity... setting using: "+md.getLookup());
          obj.setFieldValue(md.getLookup(),colobj);
        }
        else
        {
          log.debug("SQLSELECT: column does not exist in dbioentity.");
          // An unmatched column is kept only when autodetect is on. It is then added as soft
          // metadata under its own name for both lookup and column.
          if(obj.getAutodetectProperties())
          {
            log.debug("SQLSELECT: autodetect enabled, adding field as soft.");
            obj.setMetadata(colname,colname,obj.getDBIOTableName(),colobj,colobjname);
          }
          else
          {
            log.debug("SQLSELECT: column does not exist and autodetect disabled... col won't be added.");
          }
        }
      }
      return true;
  }

  protected Vector sqlSelectList(DBIOEntity obj, DBIOTransaction tx, String sql)
      throws DBIOException, DBIOEntityException, SQLException
  {
      log.debug("selectSQL: metadata size="+obj.getMetadata().size());
      Vector v = new Vector();

      if(!isValidIncomingSQL(sql))
      {
        // On failure the list holds just the passed entity, now carrying the error, so callers can
        // read it from the list.
        obj.addError("dbioerror.invalidsql");
        v.addElement(obj);
        return v;
      }

      tx.setSQL(sql);
      if(!tx.getRecords())
      {
        obj.addError("dbioerror.failedexecute");
        v.addElement(obj);
        return v;
      }

      ResultSetMetaData rsmd = tx.getResultSetMetaData();
      ResultSet rs = tx.getResultSet();

      Object colobj = null;
      // Rows go into fresh instances. The passed entity is never filled, and an empty result gives
      // an empty vector.
      obj = getNewInstance(obj);

      while(rs.next())
      {
        for(int colIndex = 1; colIndex <= rsmd.getColumnCount(); colIndex++)
        {
          String colname = rsmd.getColumnName(colIndex);
          colobj = convertObject(rs.getObject(colIndex));
          String colobjname = "";
          if(colobj != null) colobjname = colobj.getClass().getName();

          DBIOMetadata md = DBIOMetadata.findByColumn(obj.getMetadata(),colname);

          if(!"".equals(md.getColumn()))
          {
            log.debug("SQLSELECT: column already exists in dbioentity... setting using: "+md.getLookup());
            obj.setFieldValue(md.getLookup(),colobj);
          }
          else
          {
            log.debug("SQLSELECT: column does not exist in dbioentity.");
            if(obj.getAutodetectProperties())
            {
              obj.setMetadata(colname,colname,obj.getDBIOTableName(),colobj,colobjname);
            }
          }
        }

        //add the obj to the vector.
        v.addElement(obj);

        //get a new entity to work with
        obj = getNewInstance(obj);
      }

      return v;
  }

  /**
   * We should make this a little smarter, return a false and be wary of insert, update, and delete.
   * @param sql String
   * @return boolean
   */
  public boolean isValidIncomingSQL(String sql)
  {
    return true;
  }

  /**
   * Converts BigDecimal values to Integer, other values are returned unchanged.
   */
  public Object convertObject(Object obj)
  {
    Object retval = obj;

    // BigDecimal.intValue drops the fraction and keeps only the low 32 bits. Example: 12.75
    // becomes 12.
    if(obj instanceof BigDecimal)
    {
      Integer value = new Integer(((BigDecimal)obj).intValue());
      retval = value;
    }

    return retval;
  }
}
