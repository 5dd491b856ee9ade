/*
 * Tests KeyedObjectRepositoryDB with the bean helpers it is built from in the message
 * repositories: BeanSQLHelper maps a JavaBean's properties to columns, SchemaHelperDBBean names
 * the table and alias, and ObjectSQLHelperDBBean binds values. The tests cover keyed get,
 * conditional get, update, count and delete, taking the table name from properties, long strings
 * past the clob and stream thresholds, a Vector stored in a blob, and returning a pooled
 * connection after a failed insert.
 */
package welredex.objrepos;

import welredex.common.Logger;
import welredex.common.sql.MADataSource;
import welredex.objrepos.db.KeyedObjectRepositoryDB;
import welredex.objrepos.dbbean.BeanSQLHelper;
import welredex.objrepos.dbbean.ObjectSQLHelperDBBean;
import welredex.objrepos.dbbean.SchemaHelperDBBean;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A JavaBean kept in an H2 table through the repository classes, joined as the message
 * repositories join them.
 */
public class KeyedObjectRepositoryDBTest
{
    /**
     * Bean whose name and qty properties map to the name and qty columns.
     */
    public static class Item
    {
        private String name;
        private int qty;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
    }
    
    /**
     * Its Vector tags property is stored whole in a blob column and read back from it.
     */
    public static class Tagged
    {
        private String name;
        private Vector tags;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Vector getTags() { return tags; }
        public void setTags(Vector tags) { this.tags = tags; }
    }
    
    private static Item item(String name, int qty)
    {
        Item i = new Item();
        i.setName(name);
        i.setQty(qty);
        return i;
    }
    
    /** Creates the table unless create is null, then the repository over it as the message repositories build theirs. */
    private static KeyedObjectRepositoryDB repository(DataSource ds, String create, String table, Class bean, Properties p)
        throws Exception
    {
        if (create != null)
        {
            Connection c = ds.getConnection();
            c.createStatement().execute(create);
            c.close();
        }
        // Both sets passed to the helper are empty.
        BeanSQLHelper helper = new BeanSQLHelper(p, bean, new HashSet(), new HashSet());
        // "name" is the key column used by get.
        return new KeyedObjectRepositoryDB(p, ds, new SchemaHelperDBBean(p, table, null, helper),
            new ObjectSQLHelperDBBean(helper), new String[] { "name" }, Logger.getLocalizedLogger("test", p, "none"));
    }
    
    @Test
    public void beanRepository() throws Exception
    {
        MADataSource ds = MADataSource.createDataSource("jdbc:h2:mem:objrepos;MODE=DB2", "sa", "", 1, 5, null, 0);
        Connection c = ds.getConnection();
        c.createStatement().execute("create table items (name varchar(20) primary key, qty int)");
        c.close();
        Properties p = new Properties();
        p.setProperty("db.deleteCorrNameVariation", "1");
        BeanSQLHelper helper = new BeanSQLHelper(p, Item.class, new HashSet(), new HashSet());
        // The alias "i" is what lets the conditions below write i.qty.
        KeyedObjectRepositoryDB repos = new KeyedObjectRepositoryDB(p, ds,
            new SchemaHelperDBBean(p, "items", "i", helper), new ObjectSQLHelperDBBean(helper),
            new String[] { "name" }, Logger.getLocalizedLogger("test", p, "none"));
        
        repos.add(item("a", 1));
        repos.add(item("b", 2));
        repos.add(item("c", 3));
        assertEquals(2, ((Item)repos.get("b")).getQty());
        
        // The rows with qty > 1 are b(2) and c(3). Ordering by qty desc with a limit of 1 leaves
        // c.
        Object[] found = repos.getByCondition("i.qty > ?", new Object[] { new Integer(1) }, new String[] { "qty desc" }, 1);
        assertEquals(1, found.length);
        assertEquals("c", ((Item)found[0]).getName());
        
        // qty < 3 matches a(1) and b(2), both set to 9, giving a count of 2. This condition is
        // written without the alias.
        assertEquals(2, repos.updateByCondition("qty < ?", new Object[] { new Integer(3) }, new String[] { "qty" }, new Object[] { new Integer(9) }));
        assertEquals(2, repos.countByCondition("i.qty = ?", new Object[] { new Integer(9) }));
        assertEquals(2, repos.deleteByCondition("i.qty = ?", new Object[] { new Integer(9) }));
        // A null condition counts every row, and only c is left.
        assertEquals(1, repos.countByCondition(null, null));
        try
        {
            // A deleted key is reported by throwing ObjectNotInRepositoryException rather than
            // returning null.
            repos.get("a");
            fail("a deleted object was found");
        }
        catch (ObjectNotInRepositoryException e)
        {
            // expected
        }
    }
    
    @Test
    public void tableNameFromProperties() throws Exception
    {
        MADataSource ds = MADataSource.createDataSource("jdbc:h2:mem:tabname;MODE=DB2", "sa", "", 1, 5, null, 0);
        Connection c = ds.getConnection();
        c.createStatement().execute("create table items (name varchar(20) primary key, qty int)");
        c.close();
        Properties p = new Properties();
        p.setProperty("db.tabname", "items");
        BeanSQLHelper helper = new BeanSQLHelper(p, Item.class, new HashSet(), new HashSet());
        // This constructor takes no table name, so the table comes from db.tabname.
        KeyedObjectRepositoryDB repos = new KeyedObjectRepositoryDB(p, ds, new SchemaHelperDBBean(p, helper),
            new ObjectSQLHelperDBBean(helper), new String[] { "name" }, Logger.getLocalizedLogger("test", p, "none"));
        repos.add(item("a", 1));
        assertEquals(1, ((Item)repos.get("a")).getQty());
    }
    
    @Test
    public void stringsPastClobThresholdStoredWhole() throws Exception
    {
        MADataSource ds = MADataSource.createDataSource("jdbc:h2:mem:clob;MODE=DB2", "sa", "", 1, 5, null, 0);
        Properties p = new Properties();
        // A threshold of 4 puts both eight-character names past the clob threshold.
        p.setProperty("db.clobThreshold", "4");
        KeyedObjectRepositoryDB clobOnly = repository(ds, "create table texts (name clob, qty int)", "texts", Item.class, p);
        // Set on the same Properties after clobOnly was built, so only the repository built next
        // has both thresholds.
        p.setProperty("db.charStreamThreshold", "2");
        KeyedObjectRepositoryDB streamed = repository(ds, null, "texts", Item.class, p);
        
        clobOnly.add(item("abcdefgh", 1));
        streamed.add(item("ijklmnop", 2));
        // clobOnly reads back the row written through the streamed repository as well as its own,
        // so both write paths store the whole string.
        Object[] found = clobOnly.getByCondition("qty = ?", new Object[] { new Integer(1) }, null);
        assertEquals("abcdefgh", ((Item)found[0]).getName());
        found = clobOnly.getByCondition("qty = ?", new Object[] { new Integer(2) }, null);
        assertEquals("ijklmnop", ((Item)found[0]).getName());
    }
    
    @Test
    public void serializedPropertyReadFromBlob() throws Exception
    {
        MADataSource ds = MADataSource.createDataSource("jdbc:h2:mem:blob;MODE=DB2", "sa", "", 1, 5, null, 0);
        KeyedObjectRepositoryDB repos = repository(ds, "create table tagged (name varchar(20) primary key, tags blob)",
            "tagged", Tagged.class, new Properties());
        Tagged t = new Tagged();
        t.setName("a");
        t.setTags(new Vector());
        t.getTags().add("red");
        repos.add(t);
        // Vector equality compares the elements, so the tags read from the blob must contain
        // "red".
        assertEquals(t.getTags(), ((Tagged)repos.get("a")).getTags());
    }
    
    @Test
    public void failedInsertGivesConnectionBack() throws Exception
    {
        // H2's JdbcConnectionPool counts checked-out connections, which shows whether the failed
        // insert returned its connection.
        JdbcConnectionPool pool = JdbcConnectionPool.create("jdbc:h2:mem:pool;MODE=DB2", "sa", "");
        KeyedObjectRepositoryDB repos = repository(pool, "create table items (name varchar(20) primary key, qty int)",
            "items", Item.class, new Properties());
        repos.add(item("a", 1));
        try
        {
            // The same key "a" again breaks the primary key, and the error surfaces as
            // ObjectRepositoryException.
            repos.add(item("a", 2));
            fail("a duplicate key was added");
        }
        catch (ObjectRepositoryException e)
        {
            // expected
        }
        assertEquals(0, pool.getActiveConnections());
    }
}
