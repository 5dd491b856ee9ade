/*
 * Starts the server through Launcher with its server and connector settings written to temporary
 * property files. The test then puts a message into the shared H2 repository for the connector's
 * address and expects it on an in-VM ActiveMQ queue. A second test checks that MLDataSource pools
 * a connection only once even when that connection is closed twice.
 */
package welredex.message.server;

import welredex.common.Logger;
import welredex.message.qa.QATextMessage;
import welredex.message.qarepository.QANonTransactionalManagerRepository;
import welredex.message.repository.DataSourceHelper;
import welredex.message.repository.NonTransactedMessageRepositoryImpl;
import welredex.ml.script.ServerContext;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.Properties;

import javax.jms.Session;
import javax.jms.TextMessage;
import javax.sql.DataSource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The server started from the command line, with its settings in files.
 */
public class LauncherTest
{
    /**
     * An in-VM ActiveMQ broker without persistence or JMX, reached by both the connector and the
     * test's consumer.
     */
    private static final String BROKER = "vm://launcher?broker.persistent=false&broker.useJmx=false";
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive, so the launched server and the test's
     * repository share it.
     */
    private static final String DB = "jdbc:h2:mem:launcher;MODE=DB2;DEFAULT_ESCAPE=;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

    private static String write(String name, String text) throws Exception
    {
        // Launcher reads files, so the settings are written to a temporary file that is deleted
        // when the JVM exits.
        File f = File.createTempFile(name, ".properties");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    @Test
    public void launchedServerSendsRepositoryMessageToJMS() throws Exception
    {
        String server = write("server", "welredex.connector.repository.db.url=" + DB + "\n"
            + "welredex.connector.repository.db.uid=sa\n"
            + "db.deleteCorrNameVariation=1\n");
        // The connector with ID and address lt reaches ActiveMQ through JNDI. The queue.* entries
        // name the JNDI queues lt_in and lt_q.
        String connector = write("connector", "welredex.connector.id=lt\n"
            + "welredex.connector.address=lt\n"
            + "welredex.connector.pollingFrequency=100\n"
            + "welredex.connector.nativeConnection=welredex.message.connector.jms.NativeConnectionJMS\n"
            + "xjms.jndi.factory=org.apache.activemq.jndi.ActiveMQInitialContextFactory\n"
            + "xjms.jndi.url=" + BROKER + "\n"
            + "xjms.queueFactory=QueueConnectionFactory\n"
            + "xjms.receiveDestination=lt_in\n"
            + "queue.lt_in=lt_in\n"
            + "queue.lt_q=lt_q\n");
        // -sf names the server settings file and -cf names the connector settings file.
        new Launcher(new String[] { "-sf", server, "-cf", connector });

        Properties p = new Properties();
        p.setProperty("welredex.connector.repository.db.url", DB);
        p.setProperty("welredex.connector.repository.db.uid", "sa");
        DataSource ds = new DataSourceHelper().createDataSource(p);
        Logger logger = Logger.getLocalizedLogger("test", p, "x");
        // A separate repository on the same database acts as the sender.
        QANonTransactionalManagerRepository repos = new QANonTransactionalManagerRepository(
            new NonTransactedMessageRepositoryImpl(ds, p, logger, false, null, "\\\\"), p, logger, false);
        QATextMessage msg = repos.createTextMessage("to jms");
        // The address's part before the backslash is the connector lt, and the part after it is
        // the JMS queue lt_q.
        msg.setAddress("lt\\lt_q");
        repos.putMessage("lt\\lt_q", msg);

        javax.jms.Connection conn = new ActiveMQConnectionFactory(BROKER).createConnection();
        conn.start();
        Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // receive waits up to 10 000 ms for the connector to forward the message; it returns null
        // on a timeout, which the assertion below catches.
        TextMessage got = (TextMessage)session.createConsumer(session.createQueue("lt_q")).receive(10000);
        conn.close();
        assertNotNull(got);
        assertEquals("to jms", got.getText());
    }

    @Test
    public void hostConnectionClosedTwiceIsPooledOnce() throws Exception
    {
        MLDataSource ds = new MLDataSource(new ServerContext("jdbc:h2:mem:mlds", "sa", ""), 20, null, 20);
        Connection c = ds.getConnection();
        c.close();
        c.close();
        // Two connections taken together must differ, which fails if the second close put the same
        // connection into the pool twice.
        assertNotSame(ds.getConnection(), ds.getConnection());
    }
}
