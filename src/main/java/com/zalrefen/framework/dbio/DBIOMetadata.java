/*
 * Holds one mapping of a lookup name to a column and table, with an optional typed value. It also
 * offers static linear searches over lists of such entries. Each search matches one field
 * case-insensitively and returns the first hit. When nothing matches it returns a fresh empty
 * instance, so callers always get a non-null result. Among the constructors, only the
 * value-carrying one marks an entry soft; otherwise soft is set through setSoft.
 */
package com.zalrefen.framework.dbio;

import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.util.Iterator;
import java.util.List;

/**
 * Description: Metatdata Object for DBIO functionality
 */
public class DBIOMetadata
{

    private static SystemLog log = SystemManager.getLog(DBIOMetadata.class.getName());

    /**
     * These fields default to empty strings, so the instance returned by a failed search has a
     * non-null column, table and lookup.
     */
    private String _column = "";
    private String _table = "";
    private String _lookup = "";
    private String _columnheader = "";
    /**
     * The value and its type name stay null unless they are set by the five-argument constructor
     * or the setters.
     */
    private Object _value = null;
    private String _valueType = null;
    private boolean _isSoft = false;

    public DBIOMetadata(String lookup, String column, String table, String header)
    {
        super();

        _table = table;
        _column = column;
        _lookup = lookup;
        _columnheader = header;
    }

    public DBIOMetadata()
    {
        super();
    }

    public DBIOMetadata(String lookup, String column, String table)
    {
        super();

        _lookup = lookup;
        _column = column;
        _table = table;
    }

    public DBIOMetadata(String lookup, String column, String table, Object value, String valuetype)
    {
        super();

        _lookup = lookup;
        _column = column;
        _table = table;
        _value = value;
        _valueType = valuetype;

        //metadata created with a value and value type is soft
        setSoft(true);
    }


    /**
     * Stops at the first entry whose column equals the argument ignoring case; with columns [a, B]
     * and "b" it returns the second entry. Every element must be a DBIOMetadata or the cast throws
     * ClassCastException. A null column argument throws NullPointerException once the list is
     * non-empty.
     */
    public static DBIOMetadata findByColumn(List elements, String column)
    {
        for (Iterator i = elements.iterator(); i.hasNext(); )
        {
            DBIOMetadata entry = (DBIOMetadata) i.next();

            if (column.equalsIgnoreCase(entry.getColumn()))
            {
                return entry;
            }
        }
        // On a miss, or an empty list, the result is a new default entry with empty strings, not
        // null.
        return new DBIOMetadata();
    }


    public static DBIOMetadata findByTable(List elements, String table)
    {
        for (Iterator i = elements.iterator(); i.hasNext(); )
        {
            DBIOMetadata entry = (DBIOMetadata) i.next();

            if (table.equalsIgnoreCase(entry.getTable()))
            {
                return entry;
            }
        }
        return new DBIOMetadata();
    }

    /**
     * Uses the same scan as findByColumn, but matches on the lookup field instead.
     */
    public static DBIOMetadata findByLookup(List elements, String lookup)
    {
        for (Iterator i = elements.iterator(); i.hasNext(); )
        {
            DBIOMetadata entry = (DBIOMetadata) i.next();

            if (lookup.equalsIgnoreCase(entry.getLookup()))
            {
                return entry;
            }
        }
        return new DBIOMetadata();
    }


    public String getColumn()
    {
        return _column;
    }

    public String getTable()
    {
        return _table;
    }

    public String getLookup()
    {
        return _lookup;
    }

    /**
     * @param value
     */
    public void setColumn(String value)
    {
        _column = value;
    }

    /**
     * @param value
     */
    public void setTable(String value)
    {
        _table = value;
    }

    /**
     * @param value
     */
    public void setLookup(String value)
    {
        _lookup = value;
    }

    public String getColumnHeader()
    {
        return _columnheader;
    }

    public Object getValue()
    {
        return _value;
    }

    /**
     * @param value
     */
    public void setValue(Object value)
    {
        _value = value;
    }

    public String getValueType()
    {
        return _valueType;
    }

    /**
     * @param datatype
     */
    public void setValueType(String datatype)
    {
        _valueType = datatype;
    }

    public void setSoft(boolean val)
    {
        _isSoft = val;
    }

    public boolean isSoft()
    {
        return _isSoft;
    }

}
