package com.zalrefen.framework.dbio;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Description: Metadata Cache for DBIO stuff
 */
public class DBIOMetadataCache
{
    //==== CLASS VARIABLES and CONSTANTS
    private static SystemLog log = SystemManager.getLog(DBIOMetadataCache.class.getName());
    private static DBIOMetadataCache _me = null;
    /**
     * _cache is created together with the singleton in getInstance. Instance methods are only
     * reachable through it, so _cache is never null there.
     */
    private static Map _cache = null;

    private DBIOMetadataCache()
    {
    }

    public static synchronized DBIOMetadataCache getInstance()
    {
        if (_me == null)
        {
            _me = new DBIOMetadataCache();
            _cache = new HashMap();
        }
        return _me;
    }

    /**
     * Returns metadata for the custom columns of the specified table: every column of the table
     * that is not in the passed-in metadata and does not begin with AUDIT_. The result is cached
     * per pool and table.
     *
     * @param tablename
     * @param metadata
     * @param ultrasoft  - if true, returns only metadata with U_ fieldnames
     * @param pool
     */
    public synchronized ArrayList getMetadata(String tablename, ArrayList metadata, boolean ultrasoft, String pool)
    {
        // The whole method holds the singleton lock, including the column query, so calls for any
        // pool or table wait on each other.
        ArrayList list;
        // The cache is keyed by pool and then by table name. Keys are case sensitive, so "orders"
        // and "ORDERS" are cached separately.
        Map map = (Map) _cache.get(pool);

        if (map == null)
        { //first call to this pool...
            map = new HashMap();
            _cache.put(pool, map);
        }

        // The passed-in metadata only matters on the first call for a pool and table. Later calls
        // return the cached list whatever they pass.
        list = (ArrayList) map.get(tablename);

        if (list != null)
        { //we already did this lookup...just return it
            // Callers always get fresh copies, so changing a returned object (such as the ID
            // table) never alters the cache.
            return ultrasoftFilter(list, ultrasoft);
        }

        list = new ArrayList();

        //----If metadata doesn't exist for this pool and table--------//
        //      exclude the columns of the passed in metadata          //
        ArrayList excludelist = new ArrayList();

        for (Iterator i = metadata.iterator(); i.hasNext(); )
        {
            DBIOMetadata mdata = (DBIOMetadata) i.next();

            // Exclusion ignores case because both sides are upper-cased. The AUDIT_ prefix check
            // below is case sensitive.
            excludelist.add(mdata.getColumn().toUpperCase());

            log.debug(" - excluding field : " + mdata.getColumn());
        }

        //get all table columns with a query, and create new metadata objects for them
        ArrayList columns = getTableColumns(tablename, pool);

        for (Iterator i = columns.iterator(); i.hasNext(); )
        {
            String col = (String) i.next();

            if (!excludelist.contains(col.toUpperCase()))
            {
                if (!col.startsWith("AUDIT_"))
                {
                    DBIOMetadata mdata = new DBIOMetadata(col, col, tablename, "",
                                                          "java.lang.String");
                    log.debug("NEWMDATA ISSOFT? " + mdata.isSoft());
                    list.add(mdata);
                    log.debug(" :-: Added Custom field: " + mdata.getColumn());
                }
            }
        }

        // If every column is excluded, the list is empty but is still cached, because columns is
        // non-empty.
        if (!columns.isEmpty())
        { //a failed column query is not cached, so the next call asks again
            map.put(tablename, list);
        }

        //return the filtered list
        return ultrasoftFilter(list, ultrasoft);
    }


    /**
     * Returns copies of the metadata. If ultrasoft is true, only metadata whose
     * column begins with U_ is returned.
     *
     * @param metadata
     * @param ultrasoft
     */
    protected ArrayList ultrasoftFilter(ArrayList metadata, boolean ultrasoft)
    {
        log.debug("##number of custom fields we're filtering: " + metadata.size());
        ArrayList retval = new ArrayList();

        for (Iterator i = metadata.iterator(); i.hasNext(); )
        {
            DBIOMetadata md = (DBIOMetadata) i.next();
            log.debug("MD=" + md);
            // When ultrasoft is false, everything passes. When it is true, only columns starting
            // with U_ pass, and that match is case sensitive.
            if ((ultrasoft && md.getColumn().startsWith("U_")) || !ultrasoft)
            {
                DBIOMetadata md2 = new DBIOMetadata(md.getLookup(), md.getColumn(),
                                                    md.getTable(),
                                                    "", md.getValueType());
                // The match ignores case, and only the copy is changed.
                if (md2.getColumn().equalsIgnoreCase("ID"))
                { //the ID column gets IDENTITY as its table
                    md2.setTable("IDENTITY");
                }
                retval.add(md2);
                log.debug("MD2= " + md2);
            }
            else
            {
                log.debug("WARNING: Skipping field: " + md.getColumn() +
                          " because ultrasoft=true and column doesn't begin with U_");
            }
        }
        log.debug("##number of custom fields we're returning: " + retval.size());
        return retval;
    }

    /**
     * Returns all columns in a table
     *
     * @param tablename
     * @param pool
     */
    public ArrayList getTableColumns(String tablename, String pool)
    {
        log.debug(" -->Getting table columns for : " + tablename);

        ArrayList list = new ArrayList();

        DBIOTransaction tx = new DBIOTransaction();
        try
        {
            tx.setDBPool(pool);
            // Only the result's metadata is read; the rows are never iterated.
            tx.setSQL("select * from " + tablename);
            tx.getRecords();
            tx.getResultSet();
            ResultSetMetaData rsmd = tx.getResultSetMetaData();

            // JDBC column indexes start at 1.
            for (int i = 1; i <= rsmd.getColumnCount(); i++)
            {
                if (!rsmd.getColumnName(i).toUpperCase().equals("AUDITUSERID"))
                { //skip the auditUserID column
                    list.add(rsmd.getColumnName(i));
                    log.debug(" found the following column: " + rsmd.getColumnName(i));
                }
                else
                {
                    log.debug(" skipping AUDITUSERID column.");
                }
            }
        }
        catch (Exception e)
        {
            // An error is logged and not thrown. The caller gets the columns read so far, possibly
            // none, and an empty result is not cached.
            log.error("ERROR trying to getTableColumns for DBIOMetadataCache");
        }
        finally
        {
            // The connection goes back to the pool on success and on failure.
            tx.close();
        }
        return list;
    }
}
