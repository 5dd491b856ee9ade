package welredex.message.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import welredex.message.MessageBean;
import welredex.message.repository.DataSourceHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

public class ServerRepositoryBeansTest
{
    private static int dbs;

    private Properties p = new Properties();
    private DataSource ds;

    @Before
    public void setUp() throws Exception
    {
        p.setProperty("welredex.connector.repository.db.url", "jdbc:h2:mem:srv" + (dbs++)
          + ";MODE=DB2;DEFAULT_ESCAPE=;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        p.setProperty("db.deleteCorrNameVariation", "1");
        ds = new DataSourceHelper().createDataSource(p);
    }

    @Test
    public void notifyUsers() throws Exception
    {
        NotifyUserRepositoryBean r = new NotifyUserRepositoryBean();
        r.initialize(ds, p);
        assertFalse(r.contains("u1"));
        r.add("u1");
        assertTrue(r.contains("u1"));
        r.update("u1");
        assertTrue(r.contains("u1"));
    }

    private MessageBean bean(String id, String mluser, String originator)
    {
        MessageBean b = new MessageBean();
        b.setMsgId(id);
        b.setMluser(mluser);
        b.setOriginator(originator);
        return b;
    }

    @Test
    public void messageStaging() throws Exception
    {
        MessageStagingRepositoryBean r = new MessageStagingRepositoryBean();
        r.initialize(ds, p);
        r.add(bean("m1", "u1", "o1"));
        r.add(bean("m2", null, "o1"));
        r.add(bean("m3", null, "o2"));
        assertEquals("m1", r.getByCondition("mluser = ?", new Object[] {"u1"}, null, -1)[0].getMsgId());

        r.clear("u1");
        r.clearByOriginator("o1");
        MessageBean[] left = r.getByCondition(null, null, null, -1);
        assertEquals(1, left.length);
        assertEquals("m3", left[0].getMsgId());
    }

    @Test
    public void listeningUsers() throws Exception
    {
        ds.getConnection().createStatement().executeUpdate(
          "insert into ml_listening (ml_user) values ('u1'), ('u2')");
        UserRepositoryBean r = new UserRepositoryBean();
        r.initialize(ds, p);
        HashSet users = new HashSet();
        for (Iterator i = r.iterator(); i.hasNext();)
            users.add(i.next());
        assertEquals(2, users.size());
        assertTrue(users.contains("u2"));
    }
}
