/*
 * Checks that TransmissionRulesInitializer.init starts transmission rules on a data source built
 * from the repository URL and credentials in its properties. A pending row for A, inserted
 * directly, must then appear as a notification for A.
 */
package welredex.message.server;

import welredex.common.Logger;
import welredex.common.sql.MADataSource;
import welredex.message.connector.GatewayParameterNames;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class TransmissionRulesInitializerTest
{
    @Test
    public void initStartsRulesOnItsOwnDataSource() throws Exception
    {
        String url = "jdbc:h2:mem:init;MODE=DB2;DEFAULT_ESCAPE=;DB_CLOSE_DELAY=-1;"
            + "INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
        Properties p = new Properties();
        p.setProperty(GatewayParameterNames.REPOS_URL, url);
        p.setProperty(GatewayParameterNames.REPOS_UID, "sa");
        p.setProperty(GatewayParameterNames.REPOS_PWD, "");
        p.setProperty("db.deleteCorrNameVariation", "1");
        p.setProperty("welredex.qa.server.autoRulesEvaluationPeriod", "100");
        // A second data source on the same named database lets the test insert and poll while init
        // opens its own.
        MADataSource ds = MADataSource.createDataSource(url, "sa", "", 1, 2, null, 0);
        Connection c = ds.getConnection();
        // A pending, not-yet-uploaded row addressed to QA\inbox, which is what the notifier looks
        // for under A.
        c.createStatement().execute("insert into ml_qa_repository (msgid, destination, status, uploaded) "
            + "values ('m1', 'QA\\inbox', 'pending', 0)");

        // Section A has an auto rule with an empty condition, and the short evaluation period set
        // above lets the notifier run within the polling window.
        TransmissionRulesInitializer.init(new StringReader("[A]\nauto =\n"), p,
            Logger.getLocalizedLogger("test", new Properties(), "x"), new Vector());

        int n = 0;
        // Polls for up to about five seconds, because the rules run in the background.
        for (int i = 0; i < 50 && n == 0; i++) {
            Thread.sleep(100);
            ResultSet rs = c.createStatement().executeQuery(
                "select count(*) from ml_qa_notifications where name = 'A'");
            rs.next();
            n = rs.getInt(1);
        }
        assertEquals(1, n);
        c.close();
    }
}
