/*
 * Implements the message staging store on BaseRepositoryImpl, mapping MessageBean to a table keyed
 * on MSGID whose name is read from a property with a fallback. The constructor resolves the bean
 * class, and initialize hands it to the base class together with the exception sets. The query
 * turns the untyped result into a MessageBean array, and the two clear methods delete rows by user
 * or by originator.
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

public class MessageStagingRepositoryBean extends BaseRepositoryImpl implements PropertiesDBBean,
  MessageStagingRepository, RepositoryConfigProperties {

    private Class beanClass;

    private static final HashSet readExcept = new HashSet();
    /**
     * Passed to initialize as the write-exception set and filled with props, content and
     * totalChunks; the read set stays empty.
     */
    public static final HashSet writeExcept = new HashSet();
    static {
        writeExcept.add("props");
        writeExcept.add("content");
        writeExcept.add("totalChunks");
    }

    private static Class messageBeanClass;

    public void initialize(DataSource ds, Properties p) throws ObjectRepositoryInitializationException {
        super.initialize(
          p.getProperty("welredex.qa.db.repository.msgStaging", "ml_qa_repository_staging"),
          name, beanClass, readExcept, writeExcept, p, ds, new String[] {"MSGID"});
    }

    public MessageBean[] getByCondition(String condition, Object[] parameters,
      String[] orderBy, int limit) throws ObjectRepositoryException {
        Object[] res = dr.getByCondition(condition, parameters, orderBy, limit);
        // A null result is returned as null, not as an empty array.
        if (res == null) return null;
        MessageBean[] ret = new MessageBean[res.length];
        // The typed copy fails with ArrayStoreException if any element is not a MessageBean.
        System.arraycopy(res, 0, ret, 0, res.length);
        return ret;
    }

    public void add(MessageBean msg) throws ObjectRepositoryException {
        dr.add(msg);
    }

    public void clear(String user) throws ObjectRepositoryException {
        dr.deleteByCondition("mluser = ?", new Object[] {user});
    }

    public void clearByOriginator(String originator) throws ObjectRepositoryException {
        // Only rows with no mluser match, so rows that belong to any user are kept here.
        dr.deleteByCondition("originator = ? and mluser is null", new Object[] {originator});
    }

    public MessageStagingRepositoryBean() {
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
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
