/*
 * Keeps registered notification users as rows of a UserBean table keyed on name, with the table
 * name read from a property with a fallback. Both add and update build a bean from the key with a
 * random user_id, and contains tests membership by lookup. The constructor loads the nested bean
 * class by name and creates the Random, so both exist before initialize or any add.
 */
package welredex.message.server;

import welredex.message.repository.BaseRepositoryImpl;
import welredex.message.repository.RepositoryConfigProperties;
import welredex.objrepos.ObjectNotInRepositoryException;
import welredex.objrepos.ObjectRepositoryException;
import welredex.objrepos.ObjectRepositoryInitializationException;

import java.util.Properties;
import java.util.Random;

import javax.sql.DataSource;

public class NotifyUserRepositoryBean extends BaseRepositoryImpl implements NotifyUserRepository,
  RepositoryConfigProperties {
    public static class UserBean {
        private String name;
        private int id;

        public void setName(String s) {name = s;}
        public String getName() {return name;}

        public void setUser_id(int i) {id = i;}
        public int getUser_id() {return id;}

        public String toString() {
            return name;
        }

        /**
         * hashCode uses only id, which fits equals, because equal beans must share id as well as
         * name.
         */
        public int hashCode() {
            return id;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof UserBean)) {
                return false;
            }

            UserBean u = (UserBean)obj;
            if (u.id == id && u.name.equals(name)) {
                return true;
            }
            return false;
        }
    };

    private Class beanClass;
    private Random rnd;

    private static Class userBeanClass;

    public void initialize(DataSource ds, Properties p) throws ObjectRepositoryInitializationException {
        super.initialize(
          p.getProperty("welredex.qa.db.repository.notifyUser", "ml_qa_notifications"),
          name, beanClass, emptySet, emptySet, p, ds, new String[] {"name"});
    }

    public void add(String key) throws ObjectRepositoryException {
        UserBean u = new UserBean();
        u.setName(key);
        // Each call draws a fresh id from 0 to Integer.MAX_VALUE - 1, so the same key gets a
        // different id on every add or update.
        u.setUser_id(rnd.nextInt(Integer.MAX_VALUE));
        dr.add(u);
    }

    public void update(String key) throws ObjectRepositoryException {
        UserBean u = new UserBean();
        u.setName(key);
        u.setUser_id(rnd.nextInt(Integer.MAX_VALUE));
        // The new bean carries the key as its name and a newly drawn id.
        dr.updateByCondition("name = ?", new Object[] {key}, u);
    }

    public boolean contains(String key) throws ObjectRepositoryException {
        try {
            // Membership comes from whether the lookup throws ObjectNotInRepositoryException; any
            // other repository error propagates.
            dr.get(key);
            return true;
        } catch (ObjectNotInRepositoryException e) {
            return false;
        }
    }

    public NotifyUserRepositoryBean() {
        if (userBeanClass == null) {
            // A nested class is loaded by its binary name, with $ between the outer and inner
            // names.
            userBeanClass = classForName("welredex.message.server.NotifyUserRepositoryBean$UserBean");
        }
        beanClass = userBeanClass;

        rnd = new Random();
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
