/*
 * Implements the status staging store on BaseRepositoryImpl, reusing MessageBean as the row type
 * in a table keyed on MSGID, with the table name read from a property with a fallback. Only add
 * and clear by user are offered, with no query. The constructor resolves the bean class that
 * initialize passes on.
 */
package welredex.message.server;

import welredex.message.MessageBean;
import welredex.message.repository.BaseRepositoryImpl;
import welredex.message.repository.RepositoryConfigProperties;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;
import welredex.objrepos.dbbean.PropertiesDBBean;

import java.util.HashSet;
import java.util.Properties;

import javax.sql.DataSource;

public class StatusStagingRepositoryBean extends BaseRepositoryImpl implements PropertiesDBBean,
  StatusStagingRepository, RepositoryConfigProperties {

    private Class beanClass;

    private static final HashSet readExcept = new HashSet();
    /**
     * Holds ten MessageBean property names, against three in the message staging store, and is
     * passed to initialize as the write-exception set.
     */
    private static final HashSet writeExcept = new HashSet();

    static {
        /*
          the rest of attributes are to be exceptioned except
          the mluser, the msgId, the state vector`s attributes.
         */
        writeExcept.add("seqNo");
        writeExcept.add("destination");
        writeExcept.add("originator");
        writeExcept.add("priority");
        writeExcept.add("expires");
        writeExcept.add("props");
        writeExcept.add("kind");
        writeExcept.add("content");
        writeExcept.add("contentSize");
        writeExcept.add("totalChunks");
    }

    private static Class messageBeanClass;

    public void initialize(DataSource ds, Properties p) throws ObjectRepositoryInitializationException {
        super.initialize(
          p.getProperty("welredex.qa.db.repository.statusStaging", "ml_qa_status_staging"),
          name, beanClass, readExcept, writeExcept, p, ds, new String[] {"MSGID"});
    }

    public void add(MessageBean msg) throws ObjectRepositoryException {
        dr.add(msg);
    }

    public void clear(String user) throws ObjectRepositoryException {
        dr.deleteByCondition("mluser = ?", new Object[] {user});
    }

    public StatusStagingRepositoryBean() {
        // The lookup runs only while the static field is still null; later instances reuse the
        // cached class.
        if (messageBeanClass == null) {
            messageBeanClass = classForName("welredex.message.MessageBean");
        }
        beanClass = messageBeanClass;
    }

    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // A missing class surfaces as NoClassDefFoundError, an unchecked error, so the
            // constructor declares no exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
