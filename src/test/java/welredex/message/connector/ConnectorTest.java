/*
 * Drives whole connectors end to end: a case builds a connector's properties, starts it, then
 * feeds messages in through the shared repository or through JMS and checks what arrives on broker
 * queues, at repository addresses and in the ml_qa tables. setUp builds one data source, one
 * non-transactional repository and one JMS session that every case shares, so it must run before
 * any helper is used. Helpers that wait poll or block for up to about ten seconds, since the test
 * cannot tell when the running connector has acted.
 */
package welredex.message.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import welredex.common.Logger;
import welredex.message.StatusCodes;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QATextMessage;
import welredex.message.qarepository.QANonTransactionalManagerRepository;
import welredex.message.repository.DataSourceHelper;
import welredex.message.repository.NonTransactedMessageRepositoryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.sql.DataSource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connectors started as QAConnectorsLauncher starts them, over H2 and an in-process broker. Each
 * test has a connector, queues and addresses of its own.
 */
public class ConnectorTest
{
    /**
     * A non-persistent in-VM broker without JMX; every connection to this URL in the JVM reaches
     * the same named broker, which is how the session here and the connectors share queues.
     */
    private static final String BROKER = "vm://connector?broker.persistent=false&broker.useJmx=false";

    private static DataSource ds;
    private static QANonTransactionalManagerRepository repos;
    /**
     * One session for the whole class in AUTO_ACKNOWLEDGE mode, so each message the test receives
     * is acknowledged as receive returns it.
     */
    private static Session session;

    @BeforeClass
    public static void setUp() throws Exception
    {
        Properties p = shared();
        ds = new DataSourceHelper().createDataSource(p);
        // A logger with an empty property set runs at the default level.
        Logger logger = Logger.getLocalizedLogger("test", new Properties(), "x");
        repos = new QANonTransactionalManagerRepository(
            new NonTransactedMessageRepositoryImpl(ds, p, logger, false, null, "\\\\"), p, logger, false);
        javax.jms.Connection conn = new ActiveMQConnectionFactory(BROKER).createConnection();
        // A JMS connection must be started, or consumers on its session never receive.
        conn.start();
        session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    private static Properties shared()
    {
        Properties p = new Properties();
        // A named in-memory H2 database in DB2 mode; DB_CLOSE_DELAY=-1 keeps it alive between
        // connections and INIT runs schema.sql from the classpath on each connection.
        p.setProperty("welredex.connector.repository.db.url",
            "jdbc:h2:mem:connector;MODE=DB2;DEFAULT_ESCAPE=;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        p.setProperty("welredex.connector.repository.db.uid", "sa");
        p.setProperty("welredex.connector.repository.db.pwd.e", "");
        p.setProperty("db.deleteCorrNameVariation", "1");
        // Connectors poll every 100 ms, which keeps the ten-second waits in the helpers ample.
        p.setProperty("welredex.connector.pollingFrequency", "100");
        p.setProperty("welredex.connector.nativeConnection", "welredex.message.connector.jms.NativeConnectionJMS");
        // The connector finds its factories and queues through ActiveMQ's JNDI context at the same
        // broker URL.
        p.setProperty("xjms.jndi.factory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        p.setProperty("xjms.jndi.url", BROKER);
        p.setProperty("xjms.queueFactory", "QueueConnectionFactory");
        return p;
    }

    // connector id and address "id", receiving at queue id_in, sending to queue id_q
    private static Properties connector(String id)
    {
        Properties p = shared();
        p.setProperty("welredex.connector.id", id);
        p.setProperty("welredex.connector.address", id);
        // Undeliverable messages go to the address id followed by dead, which the dead-message
        // case reads back by that address alone.
        p.setProperty("welredex.connector.outgoing.deadMessageAddress", id + "dead\\dead");
        p.setProperty("xjms.receiveDestination", id + "_in");
        // ActiveMQ's JNDI context binds each queue.<name> property as a queue, so id_in and id_q
        // become names the connector can look up.
        p.setProperty("queue." + id + "_in", id + "_in");
        p.setProperty("queue." + id + "_q", id + "_q");
        return p;
    }

    // puts a text message for the queue through connector id
    private static QAMessage put(String id, String queue, String text, String[] props) throws Exception
    {
        QATextMessage msg = repos.createTextMessage(text);
        // A known priority of 4, against which copy and report priorities are compared.
        msg.setPriority(4);
        // The to-address is connector address, backslash, destination JNDI name.
        msg.setStringProperty("ias_ToAddress", id + "\\" + queue);
        // props holds name and value pairs one after the other, so its length must be even; an odd
        // length would index past its end.
        for (int i = 0; i < props.length; i += 2)
            msg.setStringProperty(props[i], props[i + 1]);
        // the connector reads addresses through QAMessageHelper: give them as header and property
        msg.setReplyToAddress(msg.getStringProperty("ias_ReplyToAddress"));
        repos.putMessage(id + "\\" + queue, msg);
        return msg;
    }

    // the next message for the address, waiting up to 10 s
    private static QAMessage next(String address) throws Exception
    {
        return repos.getMessageTimeout(address, 10000);
    }

    private static Message receive(String queue) throws Exception
    {
        // A new consumer on each call; JMS returns null if nothing arrives within the ten seconds.
        return session.createConsumer(session.createQueue(queue)).receive(10000);
    }

    // the first column of the first row, waiting up to 10 s for one where it equals want
    private static Object query(String sql, Object arg, Object want) throws Exception
    {
        Object got = null;
        // Up to 100 tries 100 ms apart. With want null any non-null value ends the wait, otherwise
        // only a value equal to want does; after the last try the final value is returned, so the
        // caller's assertion shows what was last seen.
        for (int i = 0; i < 100; i++)
        {
            Connection c = ds.getConnection();
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setObject(1, arg);
            ResultSet rs = ps.executeQuery();
            got = rs.next() ? rs.getObject(1) : null;
            // Closing the connection also releases its statement and result set.
            c.close();
            if (want == null ? got != null : want.equals(got))
                break;
            Thread.sleep(100);
        }
        return got;
    }

    @Test
    public void outboundMessageReachesItsQueue() throws Exception
    {
        // The launcher is built and left running; nothing here stops it, so earlier connectors
        // keep polling while later cases run.
        new QAConnectorsLauncher(connector("out1"), ds);
        // color=red is an ordinary property, expected to be copied onto the JMS message.
        put("out1", "out1_q", "hello", new String[] {"color", "red"});
        TextMessage got = (TextMessage)receive("out1_q");
        assertEquals("hello", got.getText());
        assertEquals("red", got.getStringProperty("color"));
        // ias_MessageID on the JMS message is the repository id, which links it to its table rows.
        String id = got.getStringProperty("ias_MessageID");
        // After sending, the repository row is expected to reach status received and the message
        // info row to hold the JMS message id as nativeid.
        assertEquals("received", query("select status from ml_qa_repository where msgid = ?", id, "received"));
        assertEquals(got.getJMSMessageID(), query("select nativeid from ml_qa_message_info where id = ?", id, null));
    }

    @Test
    public void inboundMessageIsStoredForItsAddress() throws Exception
    {
        new QAConnectorsLauncher(connector("in1"), ds);
        TextMessage jms = session.createTextMessage("hi");
        // Addressed bob\inbox; the connector is expected to store it for address bob, with itself
        // as originator and destination Q followed by the whole to-address.
        jms.setStringProperty("ias_ToAddress", "bob\\inbox");
        session.createProducer(session.createQueue("in1_in")).send(jms);
        QAMessage got = next("bob");
        assertEquals("hi", ((QATextMessage)got).getText());
        assertEquals("in1", got.getStringProperty("ias_Originator"));
        assertEquals("Qbob\\inbox", query("select destination from ml_qa_repository where msgid = ?", got.getMessageID(), null));
        // acknowledged: nothing is left on the receive queue
        for (int i = 0; i < 100 && session.createBrowser(session.createQueue("in1_in")).getEnumeration().hasMoreElements(); i++)
            Thread.sleep(100);
        assertFalse(session.createBrowser(session.createQueue("in1_in")).getEnumeration().hasMoreElements());
    }

    @Test
    public void replyIsMatchedToTheMessageSent() throws Exception
    {
        new QAConnectorsLauncher(connector("rp1"), ds);
        // ias_OriginalToAddress alice is expected to come back as the reply's reply-to address.
        put("rp1", "rp1_q", "question", new String[] {"ias_OriginalToAddress", "alice"});
        Message sent = receive("rp1_q");
        String id = sent.getStringProperty("ias_MessageID");
        assertNotNull(query("select id from ml_qa_message_info where id = ?", id, null));
        TextMessage reply = session.createTextMessage("answer");
        // The correlation id is ias_ followed by the sent message id, by which the connector links
        // the reply to the message it sent.
        reply.setJMSCorrelationID("ias_" + id);
        reply.setStringProperty("ias_ToAddress", "carol\\inbox");
        // Sent to the JMSReplyTo that the connector put on the outgoing message.
        session.createProducer(sent.getJMSReplyTo()).send(reply);
        QAMessage got = next("carol");
        assertEquals(id, got.getInReplyToID());
        assertEquals("alice", got.getReplyToAddress());
    }

    @Test
    public void statusReportGoesToTheReplyToAddress() throws Exception
    {
        new QAConnectorsLauncher(connector("st1"), ds);
        // With a reply-to address and a report frequency, a report with status MESSAGE_SENT and
        // the original priority 4 is expected at dave.
        put("st1", "st1_q", "tell me", new String[] {"ias_ReplyToAddress", "dave", "ias_StatusReportFrequency", "1"});
        String id = receive("st1_q").getStringProperty("ias_MessageID");
        QAMessage report = next("dave");
        assertEquals(id, report.getInReplyToID());
        assertEquals(StatusCodes.MESSAGE_SENT, report.getIntProperty("ias_Status"));
        assertEquals(4, report.getPriority());
    }

    @Test
    public void statusRequestRowsAreTheConnectorsAndPolledAtTheirOwnFrequency() throws Exception
    {
        new QAConnectorsLauncher(connector("sq1"), ds);
        put("sq1", "sq1_q", "watch", new String[] {"ias_ReplyToAddress", "fay", "ias_StatusReportFrequency", "2"});
        receive("sq1_q");
        // Status request rows go to destination Q, connector id, _statreq, with the connector as
        // originator.
        assertEquals("sq1", query("select originator from ml_qa_repository where destination = ?", "Qsq1_statreq", null));
        // After one second fewer than four request rows may exist, so they are not written at the
        // 100 ms polling frequency.
        Thread.sleep(1000);
        // every 5 s by default, not at the connector's 100 ms
        assertTrue(((Number)query("select count(*) from ml_qa_repository where destination = ?", "Qsq1_statreq", null)).intValue() < 4);
    }

    @Test
    public void sentStatusReplacesTheFailedForwardsStatus() throws Exception
    {
        Properties p = connector("fw2");
        p.setProperty("welredex.connector.forward.address", "gus");
        new QAConnectorsLauncher(p, ds);
        // An ias_ForwardTtl that is no number makes the forward to gus fail; the message is still
        // sent and its status code must end as MESSAGE_SENT.
        put("fw2", "fw2_q", "no copy", new String[] {"ias_ForwardTtl", "abc"});
        String id = receive("fw2_q").getStringProperty("ias_MessageID");
        assertEquals(new Integer(StatusCodes.MESSAGE_SENT),
            query("select statuscode from ml_qa_message_info where id = ?", id, new Integer(StatusCodes.MESSAGE_SENT)));
    }

    @Test
    public void unreachableBrokerGivesOneErrorAPoll() throws Exception
    {
        Properties p = connector("un1");
        // Port 1 on localhost is not the broker, so each connection attempt fails.
        p.setProperty("xjms.jndi.url", "tcp://127.0.0.1:1");
        p.setProperty("welredex.connector.pollingFrequency", "500");
        // A one-element array so the anonymous appender can change the count; it counts only ERROR
        // events on the logger named by the connector id.
        final int[] errors = new int[1];
        Logger.getLocalizedLogger("un1", p, "x").addAppender(new AppenderSkeleton()
        {
            protected void append(LoggingEvent e)
            {
                if (e.getLevel().equals(Level.ERROR))
                    errors[0]++;
            }
            public boolean requiresLayout()
            {
                return false;
            }
            public void close()
            {
            }
        });
        new QAConnectorsLauncher(p, ds);
        Thread.sleep(2000);
        // At a 500 ms poll two seconds give about four polls; between 1 and 19 errors allows for
        // timing but rules out a flood of errors for each poll.
        assertTrue(errors[0] > 0 && errors[0] < 20);
    }

    @Test
    public void copyGoesToTheForwardAddress() throws Exception
    {
        Properties p = connector("fw1");
        p.setProperty("welredex.connector.forward.address", "erin");
        // A relative priority: the copy should have the original 4 plus 2, that is 6.
        p.setProperty("welredex.connector.forward.priority", "+2");
        new QAConnectorsLauncher(p, ds);
        QAMessage msg = put("fw1", "fw1_q", "copy me", new String[0]);
        String id = receive("fw1_q").getStringProperty("ias_MessageID");
        QAMessage copy = next("erin");
        assertEquals("copy me", ((QATextMessage)copy).getText());
        // ias_ParentID on the copy names the message that was sent.
        assertEquals(id, copy.getStringProperty("ias_ParentID"));
        assertEquals(msg.getPriority() + 2, copy.getPriority());
    }

    @Test
    public void unknownDestinationEndsAtTheDeadMessageAddressOnce() throws Exception
    {
        new QAConnectorsLauncher(connector("dd1"), ds);
        // An unbound name and a name bound to a connection factory both fail; the third message,
        // to a real queue, shows the connector carries on after them.
        put("dd1", "nosuchname", "lost", new String[0]);
        // bound, but not a destination
        put("dd1", "QueueConnectionFactory", "not a queue", new String[0]);
        put("dd1", "dd1_q", "after", new String[0]);
        assertEquals("after", ((TextMessage)receive("dd1_q")).getText());
        QAMessage dead = next("dd1dead");
        assertEquals("lost", ((QATextMessage)dead).getText());
        // Acknowledged so the next read returns the following dead message.
        repos.acknowledge(dead);
        dead = next("dd1dead");
        assertEquals("not a queue", ((QATextMessage)dead).getText());
        repos.acknowledge(dead);
        // Nothing more at the dead address shows each failed message was routed there once.
        assertNull(repos.getMessageNoWait("dd1dead"));
    }

    @Test
    public void messageIsSentWhenItsForwardStatusCannotBeRecorded() throws Exception
    {
        Properties p = connector("fw3");
        p.setProperty("welredex.connector.forward.address", "hal");
        new QAConnectorsLauncher(p, ds);
        // the forward fails and no status record can be built for a type that is no number
        put("fw3", "fw3_q", "odd type", new String[] {"ias_ForwardTtl", "abc", "ias_MessageType", "x"});
        // Its arrival shows that a status record that cannot be built does not stop the send.
        assertEquals("odd type", ((TextMessage)receive("fw3_q")).getText());
    }

    @Test
    public void severalToAddressesGoOutOneByOneOrTogether() throws Exception
    {
        new QAConnectorsLauncher(connector("sg1"), ds);
        // Two to-addresses joined by a comma: queue sg1_q with sub-address bob, and the full
        // address sg1\sg1_q\carol. By default each goes out as its own JMS message, with
        // ias_ToAddress holding what follows the queue.
        put("sg1", "sg1_q\\bob,sg1\\sg1_q\\carol", "copies", new String[0]);
        MessageConsumer c = session.createConsumer(session.createQueue("sg1_q"));
        assertEquals("bob", c.receive(10000).getStringProperty("ias_ToAddress"));
        assertEquals("carol", c.receive(10000).getStringProperty("ias_ToAddress"));
        // the store's policy holds for a message that names none
        Properties p = connector("mp1");
        p.setProperty("welredex.connector.outgoing.addressingPolicy", "multiple");
        new QAConnectorsLauncher(p, ds);
        put("mp1", "mp1_q\\bob,mp1\\mp1_q\\carol", "one", new String[0]);
        // With addressingPolicy multiple the message goes out once, and ias_ToAddress keeps the
        // whole remainder after the first queue.
        assertEquals("bob,mp1\\mp1_q\\carol", receive("mp1_q").getStringProperty("ias_ToAddress"));
    }

    @Test
    public void mainStartsAConnectorThatDelivers() throws Exception
    {
        Properties p = connector("mn1");
        // Keeps only the connector's own keys, so main must merge the shared file with this one to
        // have a working setup.
        p.keySet().removeAll(shared().keySet());
        // main takes the paths of property files, shared settings first.
        QAConnectorsLauncher.main(new String[] {write(shared()), write(p)});
        put("mn1", "mn1_q", "from main", new String[0]);
        assertEquals("from main", ((TextMessage)receive("mn1_q")).getText());
    }

    private static String write(Properties p) throws Exception
    {
        File f = File.createTempFile("connector", ".properties");
        // The temporary file is removed when the JVM exits.
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        p.store(out, null);
        out.close();
        return f.getPath();
    }
}
