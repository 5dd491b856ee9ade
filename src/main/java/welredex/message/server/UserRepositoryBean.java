/*
 * Exposes the listening users as a repository of UserBean rows keyed on ml_user, with the table
 * name read from a property with a fallback and the name "ur" passed to the base class. contains
 * tests one key by lookup, and iterator walks a snapshot of all rows and yields user name strings.
 */
package welredex.message.server;

import welredex.message.repository.BaseRepositoryImpl;
import welredex.message.repository.RepositoryConfigProperties;
import welredex.objrepos.ObjectNotInRepositoryException;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;

import java.util.Iterator;
import java.util.Properties;

import javax.sql.DataSource;

public class UserRepositoryBean extends BaseRepositoryImpl implements UserRepository,
  RepositoryConfigProperties {
    /**
     * The ml_user getter and setter make up its only property, which is also the key column.
     */
    public static class UserBean {
        private String name;
        public void setMl_user(String s) {name = s;}
        public String getMl_user() {return name;}
        public String toString() {return name;}
    }

    private Class beanClass;

    private static Class userBeanClass;

    public void initialize(DataSource ds, Properties p) throws ObjectRepositoryInitializationException {
        super.initialize(
          p.getProperty("welredex.qa.db.repository.userAddress", "ml_listening"),
          "ur", beanClass, emptySet, emptySet, p, ds, new String[] {"ml_user"});
    }

    public boolean contains(String key) throws ObjectRepositoryException {
        try {
            dr.get(key);
            return true;
        } catch (ObjectNotInRepositoryException e) {
            return false;
        }
    }

    public Iterator iterator() throws ObjectRepositoryException {
        // All rows are read once, when iterator() is called, so rows added later are not seen.
        final Object[] objs = dr.getByCondition(null, null, null);
        return new Iterator() {
            int index;

            public final boolean hasNext() {
                // An empty snapshot makes hasNext false at once.
                if (index >= objs.length) return false;
                return true;
            }

            public final Object next() {
                // Each call yields the row's ml_user string rather than the bean and advances
                // index by one.
                return ((UserBean)objs[index++]).getMl_user();
            }

            public final void remove() {throw new UnsupportedOperationException();}
        };
    }

    public UserRepositoryBean() {
        if (userBeanClass == null) {
            userBeanClass = classForName("welredex.message.server.UserRepositoryBean$UserBean");
        }
        beanClass = userBeanClass;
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
