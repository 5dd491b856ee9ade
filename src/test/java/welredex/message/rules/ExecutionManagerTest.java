/*
 * Runs ExecutionManager over a rules file and an H2 database in DB2 mode. Messages are seeded
 * through MessageBeanRepositoryBean, the manager is started so its notifier, scheduled rules and
 * delete rules run on their own, and a StagingTask on a shared connection then stages, confirms
 * and uploads the way a sync would. The helpers create the database, properties and seeded
 * messages, and count() and await() poll table counts because the rules run asynchronously. The
 * tests cover auto and scheduled rules, a first sync, additions to the system delete section, and
 * a failing condition.
 */
package welredex.message.rules;

import welredex.common.Logger;
import welredex.common.sql.MADataSource;
import welredex.message.MessageBean;
import welredex.message.msg.TextMessageMA;
import welredex.message.qarepository.QAMessageHelper;
import welredex.message.repository.MessageBeanRepositoryBean;
import welredex.message.server.MessageStagingRepositoryBean;
import welredex.ml.script.DBConnectionContext;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules of a rules file run on H2 as the server and the sync scripts drive them.
 */
public class ExecutionManagerTest
{
    /**
     * Section A has an auto rule on the custom property tier and a rule starting in 2099, which
     * cannot fire during the test. Section B has only a rule that fires every second and matches
     * originator X.
     */
    static final String RULES = "[A]\n"
        + "auto = tier = 'gold'\n"
        + "start date 2099:01:01 = ias_Originator = 'nobody'\n"
        + "\n"
        + "[B]\n"
        + "every 1 seconds = ias_Originator = 'X'\n";

    static MADataSource dataSource(String name) throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open,
        // so the manager's connections and the test's connections see the same tables.
        return MADataSource.createDataSource("jdbc:h2:mem:" + name + ";MODE=DB2;DEFAULT_ESCAPE=;"
            + "DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'", "sa", "", 1, 5, null, 0);
    }

    static Properties props()
    {
        Properties p = new Properties();
        p.setProperty("db.deleteCorrNameVariation", "1");
        // A short period lets the notifier run within await's window. start() raises it so the
        // notifier does not run before the first sync.
        p.setProperty("welredex.qa.server.autoRulesEvaluationPeriod", "100");
        return p;
    }

    static Logger logger()
    {
        return Logger.getLocalizedLogger("test", new Properties(), "x");
    }

    /**
     * The tier, when given, is stored as a flattened property of a text message, which is the form
     * the auto rule's condition reads. A null tier leaves the message without properties.
     */
    static MessageBean message(String id, String destination, String originator, String status,
        String tier) throws Exception
    {
        MessageBean m = new MessageBean();
        m.setMsgId(id);
        m.setDestination(destination);
        m.setOriginator(originator);
        m.setStatus(status);
        m.setKind(2);
        if (tier != null) {
            TextMessageMA t = new TextMessageMA();
            t.setStringProperty("tier", tier);
            m.setProps(QAMessageHelper.flattenProperties(t));
        }
        return m;
    }

    static int count(MADataSource ds, String sql) throws Exception
    {
        Connection c = ds.getConnection();
        try {
            // The argument is the table plus an optional where clause, appended after "select
            // count(*) from".
            ResultSet rs = c.createStatement().executeQuery("select count(*) from " + sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }

    /** Waits up to 5 s for the count to reach n. */
    static void await(MADataSource ds, String sql, int n) throws Exception
    {
        // Polls up to 50 times at 100 ms each, stopping early once the count matches, then asserts
        // so a timeout reports the query text.
        for (int i = 0; i < 50 && count(ds, sql) != n; i++)
            Thread.sleep(100);
        assertEquals(sql, n, count(ds, sql));
    }

    @Test
    public void rulesFileDrivesNotifyStageConfirmAndDelete() throws Exception
    {
        final MADataSource ds = dataSource("rules");
        Properties p = props();
        MessageBeanRepositoryBean repos = new MessageBeanRepositoryBean();
        repos.initialize(ds, p, null);
        // a1 is gold and pending for A, and a2 is silver, so only a1 matches A's auto rule. a3 was
        // already received.
        repos.add(message("a1", "QA\\inbox", "Z", "pending", "gold"));
        repos.add(message("a2", "QA\\inbox", "Z", "pending", "silver"));
        repos.add(message("a3", "QZ\\q", "A", "received", "gold"));
        // b1 has originator X and matches B's scheduled rule, while b2 has originator Y and does
        // not.
        repos.add(message("b1", "QB\\inbox", "X", "pending", null));
        repos.add(message("b2", "QB\\inbox", "Y", "pending", null));
        repos.add(message("c1", "QC\\inbox", "Z", "pending", null));
        // d1 is received from originator conn1, which is listed as a connector below, so the
        // delete group is expected to remove it.
        repos.add(message("d1", "QZ\\q", "conn1", "received", "gold"));
        MessageBean e1 = message("e1", "QZ\\q", "Z", "pending", null);
        // e1 expired a minute ago, and the delete group is expected to mark it 'expired'.
        e1.setExpires(new Date(System.currentTimeMillis() - 60000));
        repos.add(e1);
        Connection conn = ds.getConnection();
        // Listing C makes the notifier report C as well, though C has no section in the rules
        // file.
        conn.createStatement().execute("insert into ml_listening values ('C')");
        // A property row for d1 lets the test check that deleting d1 also removes its properties.
        conn.createStatement().execute("insert into ml_qa_repository_props values ('d1', 'tier', 'gold')");

        Vector connectors = new Vector();
        connectors.add("conn1");
        // The manager runs its rules in the background, so the instance is not kept.
        new ExecutionManager(p, ds, logger(), new StringReader(RULES), connectors);
        final Connection syncConn = conn;
        // The task uses the same connection the test inserted with, as a sync script's connection
        // context would provide.
        StagingTask task = new StagingTask(new DBConnectionContext() {
            public Connection getConnection() { return syncConn; }
        });
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // B has only a scheduled rule, which has not fired yet
        task.stageMessages(now, "B", null);

        // the notifier finds A's pending messages, and C's through ml_listening
        await(ds, "ml_qa_notifications where name in ('A', 'C')", 2);
        // Only a1 is staged, because a2 fails the tier condition and a3 is not pending.
        task.stageMessages(now, "A", null);
        assertEquals(1, count(ds, "ml_qa_repository_staging where mluser = 'A' and msgid = 'a1'"));
        assertEquals(1, count(ds, "ml_qa_repository_staging"));
        // Marking the staged message as sent sets uploaded = 1 on its repository row.
        task.stagedMessages(now, "A", null);
        assertEquals(1, count(ds, "ml_qa_repository where uploaded = 1 and msgid = 'a1'"));
        // Confirming clears A's staging rows.
        task.confirmMessages(null, "A", null, now, new Timestamp(System.currentTimeMillis()));
        assertEquals(0, count(ds, "ml_qa_repository_staging"));
        // a3, received from originator A, is staged as a status row for A.
        task.stageStatus(now, "A", null);
        assertEquals(1, count(ds, "ml_qa_status_staging where mluser = 'A' and msgid = 'a3'"));

        MessageStagingRepositoryBean staging = new MessageStagingRepositoryBean();
        staging.initialize(ds, p);
        // A message staged by client A is moved into the repository with originator A, and the
        // staging table is left empty.
        staging.add(message("u1", "QB\\inbox", "A", "pending", null));
        task.stageMessagesFromClient("A", null);
        assertEquals(1, count(ds, "ml_qa_repository where msgid = 'u1' and originator = 'A'"));
        assertEquals(0, count(ds, "ml_qa_repository_staging"));

        // FILTER_NONE: everything pending for C
        task.stageMessages(now, "C", null);
        assertEquals(1, count(ds, "ml_qa_repository_staging where mluser = 'C' and msgid = 'c1'"));

        // B's rule fires after a second
        for (int i = 0; i < 30 && count(ds, "ml_qa_repository_staging where mluser = 'B'") == 0; i++) {
            Thread.sleep(100);
            task.stageMessages(now, "B", null);
        }
        assertEquals(1, count(ds, "ml_qa_repository_staging where mluser = 'B'"));
        // Only b1, with originator X, is staged; b2 stays behind.
        assertEquals(1, count(ds, "ml_qa_repository_staging where msgid = 'b1'"));

        // the delete group
        await(ds, "ml_qa_repository where msgid = 'd1'", 0);
        assertEquals(0, count(ds, "ml_qa_repository_props where msgid = 'd1'"));
        await(ds, "ml_qa_repository where msgid = 'e1' and status = 'expired' and statustime is not null", 1);
        // a3 is received but not from a listed connector, so the delete group leaves it.
        assertEquals(1, count(ds, "ml_qa_repository where msgid = 'a3'"));
        conn.close();
    }

    /** Starts rules with no notifier run before the first sync; returns the sync's task. */
    static StagingTask start(MADataSource ds, String rules) throws Exception
    {
        Properties p = props();
        // A long period keeps the notifier from running before the sync being tested.
        p.setProperty("welredex.qa.server.autoRulesEvaluationPeriod", "600000");
        new ExecutionManager(p, ds, logger(), new StringReader(rules), new Vector());
        final Connection conn = ds.getConnection();
        return new StagingTask(new DBConnectionContext() {
            public Connection getConnection() { return conn; }
        });
    }

    @Test
    public void firstSyncStagesByCustomProperty() throws Exception
    {
        MADataSource ds = dataSource("first");
        MessageBeanRepositoryBean repos = new MessageBeanRepositoryBean();
        repos.initialize(ds, props(), null);
        repos.add(message("f1", "QF\\inbox", "Z", "pending", "gold"));
        // The first sync, with time 0, stages f1 by its custom tier property without any earlier
        // notifier run.
        start(ds, "[F]\nauto = tier = 'gold'\n").stageMessages(new Timestamp(0), "F", null);
        assertEquals(1, count(ds, "ml_qa_repository_staging where msgid = 'f1'"));
    }

    @Test
    public void scheduledRuleReadsPropertyTheAutoRuleDoesNot() throws Exception
    {
        MADataSource ds = dataSource("pair");
        MessageBeanRepositoryBean repos = new MessageBeanRepositoryBean();
        repos.initialize(ds, props(), null);
        MessageBean m = message("f2", "QF\\inbox", "Z", "pending", null);
        TextMessageMA t = new TextMessageMA();
        t.setStringProperty("tier", "silver");
        t.setStringProperty("region", "eu");
        m.setProps(QAMessageHelper.flattenProperties(t));
        repos.add(m);
        // f2's tier is silver, so the auto rule never matches it, and only the every-second rule
        // on region can stage it. The loop waits for that rule to fire.
        StagingTask task = start(ds, "[F]\nauto = tier = 'gold'\nevery 1 seconds = region = 'eu'\n");
        for (int i = 0; i < 30 && count(ds, "ml_qa_repository_staging") == 0; i++) {
            task.stageMessages(new Timestamp(0), "F", null);
            Thread.sleep(100);
        }
        assertEquals(1, count(ds, "ml_qa_repository_staging where msgid = 'f2'"));
    }

    @Test
    public void systemDeleteSectionAddsToTheBuiltInRule() throws Exception
    {
        MADataSource ds = dataSource("sysdelete");
        MessageBeanRepositoryBean repos = new MessageBeanRepositoryBean();
        repos.initialize(ds, props(), null);
        repos.add(message("d1", "QZ\\q", "conn1", "received", null));
        repos.add(message("g1", "QZ\\q", "gone", "pending", null));
        Vector connectors = new Vector();
        connectors.add("conn1");
        // the file ends inside a continuation
        new ExecutionManager(props(), ds, logger(),
            new StringReader("[system:delete]\nauto = ias_Originator = 'gone' \\"), connectors);
        // d1 is removed by the built-in rule (received from connector conn1) and g1 by the
        // condition added in the system:delete section.
        await(ds, "ml_qa_repository where msgid in ('d1', 'g1')", 0);
    }

    @Test(expected = RuleProcessingException.class)
    public void conditionSyntaxErrorFailsTheConstructor() throws Exception
    {
        // The condition after "tier =" is missing, so building the manager throws
        // RuleProcessingException.
        new ExecutionManager(props(), dataSource("bad"), logger(),
            new StringReader("[A]\nauto = tier = \n"), new Vector());
    }
}
