package welredex.message.repository;

import welredex.common.Logger;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;
import welredex.objrepos.db.KeyedObjectRepositoryDB;
import welredex.objrepos.dbbean.BeanSQLHelper;
import welredex.objrepos.dbbean.ObjectSQLHelperDBBean;
import welredex.objrepos.dbbean.SchemaHelperDBBean;

import java.util.HashSet;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Base of the repositories that keep one bean per table row.
 */
public abstract class BaseRepositoryImpl
{
    /** No property excluded. */
    protected static final HashSet emptySet = new HashSet();

    /** The table, built by initialize. */
    protected KeyedObjectRepositoryDB dr;

    /** Logger of the SQL errors; initialize makes one when a subclass has set none. */
    protected Logger logger;

    /**
     * Builds the repository over a table.
     *
     * @param table         the table name
     * @param corrName      the correlation name of the table in the SQL, or null
     * @param beanClass     the class of the row bean
     * @param readExcept    the bean properties not read
     * @param writeExcept   the bean properties not written
     * @param p             the repository properties
     * @param ds            the data source
     * @param keyColumns    the key columns
     */
    protected void initialize(String table, String corrName, Class beanClass, HashSet readExcept,
      HashSet writeExcept, Properties p, DataSource ds, String[] keyColumns)
      throws ObjectRepositoryInitializationException
    {
        if (logger == null)
        {
            // A child of the server's logger, so its errors reach the server's appenders.
            logger = Logger.getLocalizedLogger("QA." + table, p, "welredex.qa.server.logLevel");
        }
        BeanSQLHelper helper = new BeanSQLHelper(p, beanClass, readExcept, writeExcept);
        dr = new KeyedObjectRepositoryDB(p, ds, new SchemaHelperDBBean(p, table, corrName, helper),
          new ObjectSQLHelperDBBean(helper), keyColumns, logger);
    }

    public void close() throws ObjectRepositoryException
    {
        dr.close();
    }
}
