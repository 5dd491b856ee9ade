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

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A JavaBean kept in an H2 table through the repository classes, joined as the message
 * repositories join them.
 */
public class KeyedObjectRepositoryDBTest
{
    public static class Item
    {
        private String name;
        private int qty;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
    }
    
    private static Item item(String name, int qty)
    {
        Item i = new Item();
        i.setName(name);
        i.setQty(qty);
        return i;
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
        KeyedObjectRepositoryDB repos = new KeyedObjectRepositoryDB(p, ds,
            new SchemaHelperDBBean(p, "items", "i", helper), new ObjectSQLHelperDBBean(helper),
            new String[] { "name" }, Logger.getLocalizedLogger("test", p, "none"));
        
        repos.add(item("a", 1));
        repos.add(item("b", 2));
        repos.add(item("c", 3));
        assertEquals(2, ((Item)repos.get("b")).getQty());
        
        Object[] found = repos.getByCondition("i.qty > ?", new Object[] { new Integer(1) }, new String[] { "qty desc" }, 1);
        assertEquals(1, found.length);
        assertEquals("c", ((Item)found[0]).getName());
        
        assertEquals(2, repos.updateByCondition("qty < ?", new Object[] { new Integer(3) }, new String[] { "qty" }, new Object[] { new Integer(9) }));
        assertEquals(2, repos.countByCondition("i.qty = ?", new Object[] { new Integer(9) }));
        assertEquals(2, repos.deleteByCondition("i.qty = ?", new Object[] { new Integer(9) }));
        assertEquals(1, repos.countByCondition(null, null));
        try
        {
            repos.get("a");
            fail("a deleted object was found");
        }
        catch (ObjectNotInRepositoryException e)
        {
            // expected
        }
    }
}
