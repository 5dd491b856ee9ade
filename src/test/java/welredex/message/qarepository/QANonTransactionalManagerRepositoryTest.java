/*
 * Runs QANonTransactionalManagerRepository over an in-memory H2 database in DB2 mode that is built
 * from schema.sql. Messages are put, fetched and acknowledged through the repository, and the row
 * state is checked with direct SQL. manager() must run first because it sets the data source that
 * query() reads from.
 */
package welredex.message.qarepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import welredex.common.Logger;
import welredex.message.qa.QABinaryMessage;
import welredex.message.qa.QATextMessage;
import welredex.message.repository.DataSourceHelper;
import welredex.message.repository.NonTransactedMessageRepositoryImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Test;

public class QANonTransactionalManagerRepositoryTest
{
    /**
     * Set by manager() so that query() reads the same in-memory database the repository writes to.
     */
    private DataSource ds;

    private QANonTransactionalManagerRepository manager(String db, String level) throws Exception
    {
        Properties p = new Properties();
        // Each test passes its own database name, so rows from one test never show up in another.
        p.setProperty("welredex.connector.repository.db.url", "jdbc:h2:mem:" + db
          + ";MODE=DB2;DEFAULT_ESCAPE=;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        p.setProperty("db.deleteCorrNameVariation", "1");
        // The level is 0 in the plain test and 6 in the compression test, whose stored row is then
        // checked for size.
        p.setProperty("welredex.qa.compressionLevel", level);
        Logger logger = Logger.getLocalizedLogger("test", new Properties(), "x");
        ds = new DataSourceHelper().createDataSource(p);
        return new QANonTransactionalManagerRepository(
          new NonTransactedMessageRepositoryImpl(ds, p, logger, false, null, "\\\\"), p, logger, false);
    }

    /**
     * Returns the result set already on its first row and fails the test when the query finds no
     * rows.
     */
    private ResultSet query(String sql) throws Exception
    {
        Connection c = ds.getConnection();
        ResultSet rs = c.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs;
    }

    @Test
    public void putGetAcknowledge() throws Exception
    {
        QANonTransactionalManagerRepository m = manager("qa1", "0");
        QATextMessage text = m.createTextMessage("hello");
        text.setStringProperty("s", "v");
        text.setPriority(3);
        m.putMessage("a", text);
        QABinaryMessage bin = m.createBinaryMessage();
        bin.writeBytes(new byte[] {1, 2, 3}, 0, 3);
        bin.setIntProperty("i", 7);
        bin.setPriority(5);
        m.putMessage("a", bin);

        // The binary message was put second but comes back first; it has priority 5 against the
        // text message's 3.
        QABinaryMessage gotBin = (QABinaryMessage) m.getMessageNoWait("a");
        assertFalse(gotBin.getRedelivered());
        byte[] buf = new byte[10];
        assertEquals(3, gotBin.readBytes(buf, buf.length));
        assertEquals(3, buf[2]);
        assertEquals(new Integer(7), gotBin.getObjectProperty("i"));
        m.acknowledge(gotBin);
        // After acknowledge, the row stays in the table with status 'received'.
        assertEquals("received", query("select status from ml_qa_repository where msgid = '"
          + gotBin.getMessageID() + "'").getString(1));

        QATextMessage gotText = (QATextMessage) m.getMessageNoWait("a");
        assertEquals("hello", gotText.getText());
        assertEquals("v", gotText.getStringProperty("s"));
        // Put again before it is acknowledged (a dead letter): a copy, not the same row.
        m.putMessage("dead", gotText);
        m.acknowledge(gotText);
        // Both messages on "a" are now acknowledged, so nothing is left there, while the copy
        // waits on "dead".
        assertNull(m.getMessageNoWait("a"));
        assertNotNull(m.getMessageNoWait("dead"));

        m.putMessage("conn\\queue.a", m.createTextMessage("out"));
        // The message was put to conn\queue.a and is found only under "conn", so "con", a shorter
        // prefix, gets nothing.
        assertNull(m.getMessageNoWait("con"));
        assertEquals("conn\\queue.a", m.getMessageNoWait("conn").getAddress());
        // handed out again without an acknowledge
        assertTrue(m.getMessageNoWait("conn").getRedelivered());
    }

    @Test
    public void compression() throws Exception
    {
        QANonTransactionalManagerRepository m = manager("qa2", "6");
        StringBuffer body = new StringBuffer();
        for (int i = 0; i < 1000; i++)
            body.append("abc");
        m.putMessage("z", m.createTextMessage(body.toString()));

        // The body is 3000 characters of "abc", so a stored row under 3000 bytes shows that level
        // 6 compressed it.
        assertTrue(query("select content from ml_qa_repository").getBytes(1).length < 3000);
        assertEquals(body.toString(), ((QATextMessage) m.getMessageNoWait("z")).getText());
    }
}
