/*
 * Stand-in for the sync server that hosts this code: an example of the host's part and no more.
 * It starts the message server inside itself, as the host does, then runs one synchronization
 * for a user. The upload writes the user's messages into ml_qa_repository_staging and hands them
 * to the server; the download stages the user's messages and statuses and prints them.
 *
 * java -Dwelredex.qa.server.propertiesFile=conf/server.properties welredex.ml.script.SyncHostExample
 *      <user> [<address> <text>]
 */
package welredex.ml.script;

import welredex.message.msg.MAMessageFactory;
import welredex.message.qa.QATextMessage;
import welredex.message.qarepository.QAMessageHelper;
import welredex.message.rules.StagingTask;
import welredex.message.server.Launcher;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Properties;

public class SyncHostExample
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 1 && args.length != 3)
        {
            System.out.println("java welredex.ml.script.SyncHostExample <user> [<address> <text>]");
            return;
        }
        String user = args[0];
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(System.getProperty("welredex.qa.server.propertiesFile"));
        props.load(in);
        in.close();
        ServerContext ctx = new ServerContext(props.getProperty("welredex.connector.repository.db.url"),
            props.getProperty("welredex.connector.repository.db.uid"),
            props.getProperty("welredex.connector.repository.db.pwd.e"));
        new Launcher(ctx);

        final Connection conn = ctx.makeConnection();
        StagingTask task = new StagingTask(new DBConnectionContext()
        {
            public Connection getConnection()
            {
                return conn;
            }
        });
        Timestamp lastSync = new Timestamp(0);
        Timestamp now = new Timestamp(System.currentTimeMillis());

        // Upload: the client's message, as its synchronization writes it.
        if (args.length == 3)
        {
            QATextMessage msg = new MAMessageFactory().createTextMessage();
            msg.setStringProperty("ias_ToAddress", args[1]);
            byte[] content = args[2].getBytes("UTF-8");
            PreparedStatement ps = conn.prepareStatement("insert into ml_qa_repository_staging"
                + " (msgid, seqno, destination, originator, priority, props, kind, content, contentsize, status, statustime, uploaded)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            ps.setString(1, user + "-" + now.getTime());
            ps.setLong(2, now.getTime());
            ps.setString(3, "Q" + args[1]);
            ps.setString(4, user);
            ps.setInt(5, 4);
            ps.setBytes(6, QAMessageHelper.flattenProperties(msg));
            ps.setInt(7, 2);
            ps.setBytes(8, content);
            ps.setInt(9, content.length);
            ps.setString(10, "pending");
            ps.setTimestamp(11, now);
            ps.setInt(12, 0);
            ps.executeUpdate();
            ps.close();
            System.out.println("uploaded for " + args[1] + ": " + args[2]);
        }
        task.stageMessagesFromClient(user, "example");

        // Download: what the rules stage for the user.
        task.stageMessages(lastSync, user, "example");
        task.stageStatus(lastSync, user, "example");
        PreparedStatement ps = conn.prepareStatement("select r.destination, r.originator, r.content"
            + " from ml_qa_repository_staging s join ml_qa_repository r on r.msgid = s.msgid where s.mluser = ?");
        ps.setString(1, user);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            System.out.println("downloaded for " + rs.getString(1).substring(1) + " from " + rs.getString(2)
                + ": " + new String(rs.getBytes(3), "UTF-8"));
        }
        rs.close();
        ps = conn.prepareStatement("select msgid, status from ml_qa_status_staging where mluser = ?");
        ps.setString(1, user);
        rs = ps.executeQuery();
        while (rs.next())
        {
            System.out.println("status of " + rs.getString(1) + ": " + rs.getString(2));
        }
        rs.close();
        task.stagedMessages(lastSync, user, "example");

        // End of the synchronization.
        task.confirmMessages(new InOutInteger(), user, "example", lastSync, now);
        conn.close();
        System.exit(0);
    }
}
