/*
 * Lets callers work with rows by key values alone, using a fixed list of key column names given at
 * construction. Each key-value operation passes the stored key names and the caller's values to
 * the inherited by-keys method of ObjectRepositoryDB. The array forms turn a zero row count or an
 * empty result into ObjectNotInRepositoryException, whose message lists the keys as name=value
 * pairs. The constructor asks the SchemaHelper once for by-key update, delete and select SQL and
 * keeps the text in fields; the Connection-taking accessors return that text unchanged.
 */
package welredex.objrepos.db;

import welredex.common.Logger;
import welredex.objrepos.KeyedObjectRepository;
import welredex.objrepos.ObjReposResources;
import welredex.objrepos.ObjectNotInRepositoryException;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Implementation of the ObjectRepositoryDB with Keys. The by-key
 * update, delete and select statements are built once from the keys
 * given at construction.
 */
public class KeyedObjectRepositoryDB extends ObjectRepositoryDB
    implements KeyedObjectRepository
{

    /**
     * Column names that every keyValues array is matched to by index, so values must come in this
     * order.
     */
    private String[] keys;
    private String updateStmt;
    private String deleteStmt;
    private String getStmt;

    /** Default (but more complete) constructor */
    public KeyedObjectRepositoryDB(Properties props,
        DataSource ds, SchemaHelper schemaHelper, ObjectSQLHelper helper,
        String[] keys,
        Logger logger)
        throws ObjectRepositoryInitializationException
    {
        super(props, ds, schemaHelper, helper, logger);
        this.keys = keys;
        // Built once from the key list; the accessors below return these strings without
        // rebuilding them.
        this.updateStmt = schemaHelper.getUpdateByKeysStatement(keys);
        this.deleteStmt = schemaHelper.getDeleteByKeysStatement(keys);
        // Null is passed for the order-by columns, so this select text requests no ordering.
        this.getStmt = schemaHelper.getSelectByKeysStatement(keys, null);
    }

    // SPECIFIC IMPL
    public void update(Object[] keyValues, Object nuObj)
        throws ObjectRepositoryException
    {
        // The inherited update returns the affected row count, and zero means no row matched. For
        // keys {"id"} and values {42}, the message is built from "id=42".
        if (this.update(this.keys, keyValues, nuObj) == 0)
        {
            throw new ObjectNotInRepositoryException(
                OBJ_KEY_NOT_FOUND.toString(keysToString(keys, keyValues)));
        }
    }

    // SPECIFIC IMPL
    public void update(Object[] keyValues, String[] fields, Object[] nuValues)
        throws ObjectRepositoryException
    {
        if (this.update(this.keys, keyValues, fields, nuValues) == 0)
        {
            throw new ObjectNotInRepositoryException(
                OBJ_KEY_NOT_FOUND.toString(keysToString(keys, keyValues)));
        }
    }

    // SPECIFIC IMPL
    public void delete(Object[] keyValues)
        throws ObjectRepositoryException
    {
        if (this.delete(this.keys, keyValues) == 0)
        {
            throw new ObjectNotInRepositoryException(
                OBJ_KEY_NOT_FOUND.toString(keysToString(keys, keyValues)));
        }
    }

    // SPECIFIC IMPL
    public Object get(Object[] keyValues)
        throws ObjectRepositoryException
    {
        // With null orderBy, the inherited shortcut passes -1 as the limit, so every matching row
        // is mapped but only the first is returned.
        Object[] values = this.get(this.keys, keyValues, null);
        if ( (values == null) || (values.length == 0) )
        {
            throw new ObjectNotInRepositoryException(
                OBJ_KEY_NOT_FOUND.toString(keysToString(keys, keyValues)));
        }
        // With several matching rows, which one comes first is up to the database, since no order
        // is requested.
        return values[0];
    }

    // SHORTCUTS
    public void update(Object keyValue, Object nuObj)
        throws ObjectRepositoryException
    {
        // The value is wrapped in a one-element array and paired with the first key name. The
        // returned row count is not checked, so no ObjectNotInRepositoryException is raised when
        // nothing matches.
        this.update(this.keys, new Object[] { keyValue }, nuObj);
    }

    // SHORTCUTS
    public void update(Object keyValue, String[] fields, Object[] nuValues)
        throws ObjectRepositoryException
    {
        this.update(this.keys, new Object[] { keyValue }, fields, nuValues);
    }

    // SHORTCUTS
    public void delete(Object keyValue)
        throws ObjectRepositoryException
    {
        // As with the single-value updates, the deleted row count is discarded here.
        this.delete(this.keys, new Object[] { keyValue });
    }

    // SHORTCUTS
    public Object get(Object keyValue)
        throws ObjectRepositoryException
    {
        Object[] values =
            this.get(this.keys, new Object[] { keyValue }, null);
        if ( (values == null) || (values.length == 0) )
        {
            // The message pairs the key names with the one-element array built from keyValue.
            throw new ObjectNotInRepositoryException(
                OBJ_KEY_NOT_FOUND.toString(keysToString(
                    keys, new Object[] { keyValue })));
        }
        return values[0];
    }

    // IMPL PORTION
    protected String getSelectByKeysStatement(
        Connection conn, String[] keys)
    {
        // Ignores both arguments and returns the select text built in the constructor.
        return getStmt;
    }

    // IMPL PORTION
    protected String getDeleteByKeysStatement(
        Connection conn, String[] keys)
    {
        return deleteStmt;
    }

    // IMPL PORTION
    protected String getUpdateByKeysStatement(
        Connection conn, String[] keys)
    {
        return updateStmt;
    }

}

// EOF
