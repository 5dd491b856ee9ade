/*
 * Stores and reads objects as table rows over JDBC. A SchemaHelper supplies the SQL text for each
 * insert, update, delete, select and count, and an ObjectSQLHelper binds an object into a
 * PreparedStatement and rebuilds objects from rows. Each public method picks its SQL through a
 * protected accessor and passes it to a private worker. The worker takes a fresh connection from
 * the DataSource, binds parameters by position, executes, and closes everything in
 * operationCleanup. On SQL failure the worker logs, resets an MADataSource and throws
 * ObjectRepositoryException, except that select and count map one SQLState to
 * ObjectLockedException.
 */
package welredex.objrepos.db;

import welredex.common.Logger;
import welredex.common.sql.MADataSource;
import welredex.objrepos.ObjReposResources;
import welredex.objrepos.ObjectLockedException;
import welredex.objrepos.ObjectRepository;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;
import welredex.objrepos.RepositoryConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * ObjReposDB implementation of the ObjectRepository, which
 * coordinates the ObjectSQLHelper and the SchemaHelper to
 * implement an ObjectRepository.
 */
public class ObjectRepositoryDB
    implements ObjectRepository, ObjReposResources.Keys, DBProperties
{

    // PROTECTED VARIABLES
    protected Logger logger;
    /**
     * Shared by all operations; no connection is kept between calls, since each operation asks for
     * a new one and closes it afterwards.
     */
    protected DataSource dataSource;
    protected SchemaHelper schemaHelper;
    /**
     * Does the object-to-parameter and row-to-object mapping; the SchemaHelper only supplies SQL
     * text.
     */
    protected ObjectSQLHelper helper;

    /** Default (but more complete) constructor */
    public ObjectRepositoryDB(Properties props,
        DataSource ds, SchemaHelper schemaHelper,
        ObjectSQLHelper helper, Logger logger)
        throws ObjectRepositoryInitializationException
    {
        // The Properties argument is not read here; only the collaborators are stored.
        this.dataSource = ds;
        this.schemaHelper = schemaHelper;
        this.helper = helper;
        this.logger = logger;
    }

    // PART OF ObjectRepositoryDB
    public void add(Object object)
        throws ObjectRepositoryException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {
            // getConnection wraps its own SQLException in RepositoryConnectionException, which the
            // catch below does not match, so a connection failure is neither logged nor followed
            // by a reset here. The finally block still runs, with null statement and connection.
            conn = getConnection();
            pstmt = getPreparedStatement(conn, getInsertStatement());
            pstmt.clearParameters();
            objectToInsertStatement(object, pstmt);
            pstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            logSQLException(sqle);
            // After a failure the data source is reset, and operationCleanup still closes the
            // statement and the connection.
            resetDataSource();
            throw new ObjectRepositoryException(
                OBJ_ADD_PROB.toString(sqle.toString()));
        }
        finally
        {
            // Null is passed for the result set because an insert opens none.
            operationCleanup(null, pstmt, conn);
        }
    }

    // PART OF ObjectRepositoryDB
    public int update(String[] keys, Object[] keyValues, Object nuObj)
        throws ObjectRepositoryException
    {
        // The keys choose the WHERE columns; updateByParams binds keyValues after the object's own
        // columns.
        String updateStmt = getUpdateByKeysStatement(keys);
        return updateByParams(updateStmt, keyValues, nuObj);
    }

    // PART OF ObjectRepositoryDB
    public int update(String[] keys, Object[] keyValues,
        String[] fields, Object[] nuValues)
        throws ObjectRepositoryException
    {
        // updateFieldsByParams binds the new values first and the key values after them, so the
        // SchemaHelper's SQL must put the SET placeholders before the WHERE ones.
        String fieldUpdateStmt =
            getUpdateFieldsByKeysStatement(keys, fields);
        return updateFieldsByParams(fieldUpdateStmt, keyValues, nuValues);
    }

    // PART OF ObjectRepositoryDB
    public int updateByCondition(String condition, Object[] condValues,
        Object nuObj)
        throws ObjectRepositoryException
    {
        // A null condition becomes an empty string so the SchemaHelper always receives text; what
        // an empty condition yields in the SQL is decided there.
        if (condition == null) { condition = ""; }
        String updateStmt = getUpdateByConditionStatement(condition);
        return updateByParams(updateStmt, condValues, nuObj);
    }

    // PART OF ObjectRepositoryDB
    public int updateByCondition(String condition,
        Object[] condValues,
        String[] fields, Object[] nuValues)
        throws ObjectRepositoryException
    {
        if (condition == null) { condition = ""; }
        String fieldUpdateStmt =
            getUpdateFieldsByConditionStatement(condition, fields);
        return updateFieldsByParams(fieldUpdateStmt, condValues, nuValues);
    }

    // PART OF ObjectRepositoryDB
    public int delete(String[] keys, Object[] keyValues)
        throws ObjectRepositoryException
    {
        // The returned count is the number of deleted rows; KeyedObjectRepositoryDB treats zero as
        // a missing key.
        String deleteStmt = getDeleteByKeysStatement(keys);
        return deleteByParams(deleteStmt, keyValues);
    }

    // PART OF ObjectRepositoryDB
    public int deleteByCondition(String condition, Object[] condValues)
        throws ObjectRepositoryException
    {
        if (condition == null) { condition = ""; }
        String deleteStmt = getDeleteByConditionStatement(condition);
        return deleteByParams(deleteStmt, condValues);
    }

    // PART OF ObjectRepositoryDB
    public Object[] get(String[] keys, Object[] keyValues,
        String[] orderBy, int maxObjs)
        throws ObjectRepositoryException
    {
        String selectStmt = getSelectByKeysStatement(keys, orderBy);
        return getByParams(selectStmt, keyValues, maxObjs);
    }

    // PART OF ObjectRepositoryDB
    public int count(String[] keys, Object[] keyValues)
        throws ObjectRepositoryException
    {
        // Counting uses the same key-to-parameter order as get, binding keyValues from parameter
        // 1.
        String countStmt = getCountByKeysStatement(keys);
        return countByParams(countStmt, keyValues);
    }

    // SHORTCUT
    public Object[] get(String[] keys, Object[] keyValues, String[] orderBy)
        throws ObjectRepositoryException
    {
        // -1 is the no-limit marker that getByParams checks for.
        return get(keys, keyValues, orderBy, -1);
    }

    // PART OF ObjectRepositoryDB
    public Object[] getByCondition(String condition,
        Object[] condValues, String[] orderBy)
        throws ObjectRepositoryException
    {
        return getByCondition(condition, condValues, orderBy, -1);
    }

    // PART OF ObjectRepositoryDB
    public Object[] getByCondition(String condition,
        Object[] condValues, String[] orderBy, int maxObjs)
        throws ObjectRepositoryException
    {
        // Same null-to-empty handling as the update and delete condition methods, so
        // getByCondition(null, ...) reaches the SchemaHelper with "".
        if (condition == null) { condition = ""; }
        String selectStmt = getSelectByConditionStatement(condition, orderBy);
        return getByParams(selectStmt, condValues, maxObjs);
    }

    // PART OF ObjectRepositoryDB
    public int countByCondition(String condition, Object[] condValues)
        throws ObjectRepositoryException
    {
        if (condition == null) { condition = ""; }
        String countStmt = getCountByConditionStatement(condition);
        return countByParams(countStmt, condValues);
    }

    // PART OF ObjectRepositoryDB
    public void close()
        throws ObjectRepositoryException
    {
    }

    // PROTECTED: Reset the datasource, if it implements the interface.
    protected void resetDataSource()
    {
        // Only an MADataSource has a reset; any other DataSource is left as it is after a failure.
        if (dataSource instanceof MADataSource)
        {
            ((MADataSource)dataSource).reset();
        }
    }

    // PROTECTED: Log an SQLException in the expected manner
    protected void logSQLException(SQLException sqle)
    {
        logger.error(SQLSTATE.toString(sqle.getSQLState()));
        // The SQLState is logged first, then the exception itself.
        logger.error(sqle);
    }

    // PROTECTED: Cleanup after an operation
    protected void operationCleanup(ResultSet res, Statement stmt, Connection conn)
    {
        // Closes in the reverse order of opening: result set, statement, connection. Each close
        // has its own try, so a failure is logged and resets the data source but does not stop the
        // later closes, and this method never throws.
        if (res != null)
        {
            try
            {
                res.close();
            }
            catch (SQLException sqle)
            {
                logSQLException(sqle);
                resetDataSource();
            }
        }
        if (stmt != null)
        {
            try
            {
                stmt.close();
            }
            catch (SQLException sqle)
            {
                logSQLException(sqle);
                resetDataSource();
            }
        }
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (SQLException sqle)
            {
                logSQLException(sqle);
                resetDataSource();
            }
        }
    }

    // PROTECTED: Keys in a schmancy string format
    protected String keysToString(String[] keys, Object[] keyValues)
    {
        // Pairs keys and keyValues by index: keys {"id","ver"} with values {7,2} give
        // "id=7;ver=2". keyValues must be at least as long as keys, or an
        // ArrayIndexOutOfBoundsException escapes; a null value prints as "null".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < keys.length; i++)
        {
            if (i > 0) { buf.append(';'); }
            buf.append(keys[i]);
            buf.append('=');
            buf.append(keyValues[i]);
        }
        return buf.toString();
    }

    //
    // ABSTRACT PORTIONS of ObjectRepositoryDB below here:
    //

    // Get a connection from the datasource
    public Connection getConnection()
        throws RepositoryConnectionException
    {
        try
        {
            // Every operation calls this once and releases the connection through
            // operationCleanup; an SQLException becomes RepositoryConnectionException carrying the
            // driver's message.
            return dataSource.getConnection();
        }
        catch (SQLException sqle)
        {
            throw new RepositoryConnectionException(
                DB_CONN_PROB.toString(sqle.toString()));
        }
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected void objectToInsertStatement(Object obj,
        PreparedStatement pstmt)
        throws ObjectRepositoryException, SQLException
    {
        // Binds the object's column values in the order the SchemaHelper's insert SQL expects, so
        // the two helpers must agree on column order.
        helper.objectToInsertStatement(obj, pstmt);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected int objectToUpdateStatement(Object obj,
        PreparedStatement pstmt)
        throws ObjectRepositoryException, SQLException
    {
        // updateByParams uses the returned int as the number of parameter slots already filled,
        // and binds the key or condition values after it.
        return helper.objectToUpdateStatement(obj, pstmt);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected Object resultSetToObject(ResultSet res, Object obj)
        throws ObjectRepositoryException, SQLException
    {
        // Called with null as the target, so the helper builds a new object for each row; a null
        // return makes getByParams skip that row.
        return helper.resultSetToObject(res, obj);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getInsertStatement()
    {
        return schemaHelper.getInsertStatement();
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getCountByConditionStatement(String condition)
    {
        return schemaHelper.getCountByConditionStatement(condition);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getSelectByConditionStatement(String condition,
        String[] orderBy)
    {
        return schemaHelper.getSelectByConditionStatement(condition, orderBy);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getUpdateByConditionStatement(String condition)
    {
        return schemaHelper.getUpdateByConditionStatement(condition);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getUpdateFieldsByConditionStatement(
        String condition, String[] fields)
    {
        return schemaHelper.getUpdateFieldsByConditionStatement(condition, fields);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getDeleteByConditionStatement(String condition)
    {
        return schemaHelper.getDeleteByConditionStatement(condition);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getSelectByKeysStatement(String[] keys, String[] orderBy)
    {
        return schemaHelper.getSelectByKeysStatement(keys, orderBy);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getCountByKeysStatement(String[] keys)
    {
        return schemaHelper.getCountByKeysStatement(keys);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getDeleteByKeysStatement(String[] keys)
    {
        return schemaHelper.getDeleteByKeysStatement(keys);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getUpdateByKeysStatement(String[] keys)
    {
        return schemaHelper.getUpdateByKeysStatement(keys);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected String getUpdateFieldsByKeysStatement(String[] keys, String[] fields)
    {
        return schemaHelper.getUpdateFieldsByKeysStatement(keys, fields);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected PreparedStatement getPreparedStatement(Connection conn, String stmt)
        throws SQLException
    {
        // Plain prepare used by the write operations; select and count use the four-argument form
        // below.
        return conn.prepareStatement(stmt);
    }

    // ABSTRACT PART OF ObjectRepositoryDB
    protected PreparedStatement getPreparedStatement(Connection conn, String stmt,
        int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return conn.prepareStatement(stmt, resultSetType, resultSetConcurrency);
    }

    //
    // END OF ABSTRACT PORTIONS
    //

    // PRIVATE ACTION THAT UPDATES
    private int updateByParams(String updateStmt,
        Object[] params, Object nuObj)
        throws ObjectRepositoryException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {
            conn = getConnection();
            pstmt = getPreparedStatement(conn, updateStmt);
            pstmt.clearParameters();
            // If the helper binds three columns and returns 3, two key values go to parameters 4
            // and 5.
            int start = objectToUpdateStatement(nuObj, pstmt);
            // A null params array binds nothing, leaving only the object's columns set.
            for (int i = 0; params != null && i < params.length; i++)
            {
                pstmt.setObject(start + i + 1, params[i]);
            }
            // Returns the affected row count, which KeyedObjectRepositoryDB checks for zero.
            return pstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            logSQLException(sqle);
            resetDataSource();
            // The message carries both the SQL text and the driver's error, so the failing
            // statement is visible in the exception.
            throw new ObjectRepositoryException(
                OBJ_UPD_PROB.toString(updateStmt, sqle.toString()));
        }
        finally
        {
            operationCleanup(null, pstmt, conn);
        }
    }

    // PRIVATE FIELD UPDATE
    private int updateFieldsByParams(String updateStmt,
        Object[] condValues, Object[] nuValues)
        throws ObjectRepositoryException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {
            conn = getConnection();
            pstmt = getPreparedStatement(conn, updateStmt);
            pstmt.clearParameters();
            // New values take parameters 1 to n in the order of fields; with two fields and one
            // condition value, the condition value goes to parameter 3.
            for (int i = 0; nuValues != null && i < nuValues.length; i++)
            {
                pstmt.setObject(i+1, nuValues[i]);
            }
            // condition parameters follow the new values
            int start = (nuValues == null) ? 0 : nuValues.length;
            for (int i = 0; condValues != null && i < condValues.length; i++)
            {
                pstmt.setObject(start + i + 1, condValues[i]);
            }
            return pstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            logSQLException(sqle);
            resetDataSource();
            throw new ObjectRepositoryException(
                OBJ_UPD_PROB.toString(updateStmt, sqle.toString()));
        }
        finally
        {
            operationCleanup(null, pstmt, conn);
        }
    }

    // PRIVATE ACTION THAT DELETES
    private int deleteByParams(String deleteStmt,
        Object[] params)
        throws ObjectRepositoryException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {
            conn = getConnection();
            pstmt = getPreparedStatement(conn, deleteStmt);
            pstmt.clearParameters();
            // Values are bound from parameter 1 in the order given, which must match the
            // placeholders in the delete SQL.
            for (int i = 0; params != null && i < params.length; i++)
            {
                pstmt.setObject(i+1, params[i]);
            }
            return pstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            logSQLException(sqle);
            resetDataSource();
            throw new ObjectRepositoryException(
                OBJ_DEL_PROB.toString(deleteStmt, sqle.toString()));
        }
        finally
        {
            operationCleanup(null, pstmt, conn);
        }
    }

    // PRIVATE ACTION THAT RETRIEVES
    private Object[] getByParams(String selectStmt,
        Object[] params, int maxObjs)
        throws ObjectRepositoryException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try
        {
            conn = getConnection();
            // Forward-only, read-only results are enough because rows are read once, in order.
            pstmt = getPreparedStatement(conn, selectStmt, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            for (int i = 0; params != null && i < params.length; i++)
            {
                pstmt.setObject(i+1, params[i]);
            }
            res = pstmt.executeQuery();
            Vector objects = new Vector();
            Object obj = null;
            while (res.next())
            {
                // -1 means no limit. Otherwise the counter drops once per row before mapping: with
                // 2, rows one and two are read and the third breaks the loop. Rows mapped to null
                // still use up the count, and 0 or any other negative value gives an empty array.
                if ( (maxObjs != -1) && (maxObjs-- <= 0) ) { break; }
                obj = resultSetToObject(res, null);
                if (obj != null) { objects.add(obj); }
            }
            // The result is a plain Object[], not an array of the element type; no matching rows
            // give a zero-length array rather than null.
            return objects.toArray();
        }
        catch (SQLException sqle)
        {
            // This SQLState becomes ObjectLockedException without logging or resetting the data
            // source.
            if ("42W18".equals(sqle.getSQLState()))
            {
                throw new ObjectLockedException(
                    OBJ_GET_BY_COND_PROB.toString(selectStmt, sqle.toString()));
            }
            else
            {
                logSQLException(sqle);
                resetDataSource();
                throw new ObjectRepositoryException(
                    OBJ_GET_BY_COND_PROB.toString(selectStmt, sqle.toString()));
            }
        }
        finally
        {
            // Here the result set is closed too, before the statement and connection.
            operationCleanup(res, pstmt, conn);
        }
    }

    // PRIVATE ACTION THAT COUNTS
    private int countByParams(String countStmt,
        Object[] params)
        throws ObjectRepositoryException
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try
        {
            conn = getConnection();
            pstmt = getPreparedStatement(conn, countStmt, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            for (int i = 0; params != null && i < params.length; i++)
            {
                pstmt.setObject(i+1, params[i]);
            }
            res = pstmt.executeQuery();
            // Only the first column of the first row is read; if the query yields no row, control
            // falls through to return 0.
            if (res.next())
            {
                return res.getInt(1);
            }
        }
        catch (SQLException sqle)
        {
            // Same SQLState mapping as in getByParams: the lock case is rethrown as
            // ObjectLockedException without logging or resetting the data source.
            if ("42W18".equals(sqle.getSQLState()))
            {
                throw new ObjectLockedException(
                    OBJ_GET_BY_COND_PROB.toString(countStmt, sqle.toString()));
            }
            else
            {
                logSQLException(sqle);
                resetDataSource();
                throw new ObjectRepositoryException(
                    OBJ_GET_BY_COND_PROB.toString(countStmt, sqle.toString()));
            }
        }
        finally
        {
            operationCleanup(res, pstmt, conn);
        }
        // Reached only when the count query returned no row.
        return 0;
    }

}

// EOF
