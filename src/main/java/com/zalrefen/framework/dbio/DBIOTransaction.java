/*
 * Wraps one pooled JDBC connection that runs one SQL string at a time. Callers set the pool and
 * SQL, call getRecords for a query or setRecords for an update, read the result set or its
 * metadata, and must call close to hand the connection back. The query, update and auto-commit
 * methods open the connection lazily through open, which gets it from SystemManager for the
 * current pool and turns auto-commit on. A dirty flag, set by updates that change rows, decides
 * whether commit, rollback and close touch the connection.
 */
package com.zalrefen.framework.dbio;

import com.zalrefen.framework.Constants;
import com.zalrefen.framework.log.SystemLog;
import com.zalrefen.framework.system.SystemManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class DBIOTransaction
{
    private static SystemLog log = SystemManager.getLog(DBIOTransaction.class.getName());

    /**
     * Null until set or first read, when getDBPool falls back to Constants.DBPOOL.
     */
    private String _Pool = null;
    private String _sql = null;
    private Connection _con = null;
    private ResultSet _rs = null;
    private ResultSetMetaData _rsmd = null;
    private Statement _stmt = null;
    /**
     * Set only when setRecords changes at least one row and cleared by commit or rollback. Under
     * auto-commit the change is already committed, so the flag only gates the explicit commit and
     * rollback calls.
     */
    private boolean _dirty = false;


    public DBIOTransaction()
    {
    }

    public void setSQL(String sql)
    {
        _sql = sql;
        log.info("setSQL: " + sql);
    }

    public String getSQL()
    {
        return _sql;
    }

    public ResultSet getResultSet()
    {
        return _rs;
    }

    public ResultSetMetaData getResultSetMetaData()
    {
        return _rsmd;
    }

    public boolean getRecords() throws DBIOException
    {
        if (!open())
        {
            throw new DBIOException("system.dbio.couldnotgetconnection");
        }

        try
        {
            log.debug("DBIOTx.getRecords: SQL= " + _sql);
            log.info("DBPoolTarget: " + getDBPool());
            _stmt = _con.createStatement();
            _rs = _stmt.executeQuery(_sql);
            _rsmd = _rs.getMetaData();
            return true;
        }
        catch (SQLException e)
        {
            log.error("DBIOTransaction.getRecords: exception thrown: " +
                      e.getMessage());
            System.out.println("SQL: " + _sql);
            e.printStackTrace();
            throw new DBIOException("system.dbio.connectionexception");
        }
    }

    /**
     * Same as getRecords, but passes JDBC type and concurrency constants (for example
     * ResultSet.TYPE_SCROLL_INSENSITIVE with CONCUR_READ_ONLY) so the caller can move freely
     * through the result.
     */
    public boolean getRecords(int resultSetType, int resultSetConcurrency) throws DBIOException
    {
        if (!open())
        {
            throw new DBIOException("system.dbio.couldnotgetconnection");
        }

        try
        {
            log.debug("DBIOTx.getRecords: SQL= " + _sql);
            log.info("DBPoolTarget: " + getDBPool());
            _stmt = _con.createStatement(resultSetType, resultSetConcurrency);
            _rs = _stmt.executeQuery(_sql);
            _rsmd = _rs.getMetaData();
            return true;
        }
        catch (SQLException e)
        {
            log.error("DBIOTransaction.getRecords: exception thrown: " +
                      e.getMessage());
            System.out.println("SQL: " + _sql);
            e.printStackTrace();
            throw new DBIOException("system.dbio.connectionexception");
        }
    }

    public boolean setRecords() throws DBIOException
    {
        if (!open())
        {
            throw new DBIOException("system.dbio.badconnection");
        }

        try
        {
            log.debug("DBIOTx.setRecords: SQL= " + _sql);
            _stmt = _con.createStatement();
            // executeUpdate returns the affected row count. Zero rows returns false and leaves the
            // dirty flag unset, so an update that matched nothing never triggers a commit.
            if (_stmt.executeUpdate(_sql) == 0)
            {
                return false;
            }

            setDirty(true);

            return true;
        }
        catch (SQLException e)
        {
            log.error("DBIOTransaction.setRecords: threw exception: " +
                      e.getMessage());
            System.out.println("SQL: " + _sql);
            e.printStackTrace();
            throw new DBIOException("system.dbio.connectionexception");
        }
    }

    private boolean open() throws DBIOException
    {
        try
        {
            // A connection is fetched only when none is held or the held one is closed. Otherwise
            // the existing connection is reused together with any auto-commit mode already set on
            // it.
            if ((_con == null) || (_con.isClosed() == true))
            {
                log.info("DBIOTx open using pool: " + getDBPool());
                _con = SystemManager.getDBConnection(getDBPool());
                if (_con == null)
                {
                    log.error("DBIOTx.open: Connection Null after getConnection!");
                    throw new DBIOException("system.dbio.couldnotopenconnection");
                }

                if (_con.isClosed())
                {
                    log.error("DBIOTx.open: Connection isClosed after getConnection!");
                    throw new DBIOException("system.dbio.couldnotopenconnection");
                }

                // Each newly fetched connection starts in auto-commit mode. setAutoCommit(false)
                // opens the connection before changing the mode, and open never resets a held
                // connection, so that mode lasts until close.
                _con.setAutoCommit(true);
                log.debug("DBIOTx.open: Cx open. AutoCommit = true...");
            }
            return true;
        }
        catch (Exception e)
        {
            log.error("DBIOTx.open: exception thrown: " + e.getMessage());
            e.printStackTrace();
            throw new DBIOException("system.dbio.connectionexception");
        }
    }

    public void commit() throws SQLException
    {
        if (isDirty())
        {
            log.debug("DBIOTx.commit");
            _con.commit();
            setDirty(false);
        }
        else
        {
            log.debug("DBIOTx.commit: Not committing since isDirty==false");
        }
    }

    public void rollback() throws SQLException
    {
        if (isDirty())
        {
            log.debug("DBIOTx.rollback");
            _con.rollback();
            setDirty(false);
        }
        else
        {
            log.debug("DBIOTx.rollback: Not rolling back since isDirty==false");
        }
    }

    public void close()
    {
        if (isOpen())
        {
            try
            {
                // Only a manual-commit connection with pending changes is committed before
                // release, since auto-commit work is already saved. A commit failure is only
                // logged. The finally block still returns the connection and nulls it, so the next
                // call opens a fresh one.
                if ((_con.getAutoCommit() == false) && isDirty())
                {
                    commit();
                }
            }
            catch (Exception se)
            {
                log.error("DBIOTx.close: exception on closing: " +
                          se.getMessage());
            }
            finally
            {
                log.debug("DBIOTx.close: returning cx to pool");
                SystemManager.returnDBConnection(_con);
                _con = null;
            }
        }
    }

    public boolean isOpen()
    {
        try
        {
            if ((_con == null) || (_con.isClosed() == true))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (Exception e)
        {
            // An error while checking isClosed counts as not open, and close then skips returning
            // the connection.
            return false;
        }
    }

    public boolean isDirty()
    {
        return _dirty;
    }

    public void setDirty(boolean dirty)
    {
        _dirty = dirty;
    }

    public void setAutoCommit(boolean mode) throws DBIOException
    {
        try
        {
            if (open())
            {
                _con.setAutoCommit(mode);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DBIOException("system.dbio.connectionexception");
        }
    }

    public boolean getAutoCommit()
    {
        try
        {
            // Asking for the mode takes a connection from the pool if none is held. A failure to
            // open is reported as false rather than thrown.
            if (!open())
            {
                return false;
            }
            return _con.getAutoCommit();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public String getDBPool()
    {
        if (_Pool == null)
        {
            _Pool = Constants.DBPOOL;
        }
        return _Pool;
    }

    public void setDBPool(String pool)
    {
        // Once a connection is held the pool is fixed, and the request is logged and ignored. Set
        // the pool before the first query or after close.
        if (_con == null)
        {
            _Pool = pool;
        }
        else
        {
            log.error("ERROR: could not set Pool.  Connection was already open.");
        }
    }
}
