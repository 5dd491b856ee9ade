package welredex.message.repository;

import static org.junit.Assert.assertEquals;

import welredex.message.MessageBean;
import welredex.message.msg.TextMessageMA;
import welredex.message.qarepository.QAMessageHelper;

import java.util.HashSet;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Test;

public class MessagePropertyRepositoryBeanTest
{
    /**
     * The rules' condition on messages without property rows names the message table itself.
     */
    @Test
    public void addNamedProperties() throws Exception
    {
        Properties p = new Properties();
        p.setProperty("welredex.connector.repository.db.url", "jdbc:h2:mem:props"
          + ";MODE=DB2;DEFAULT_ESCAPE=;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        DataSource ds = new DataSourceHelper().createDataSource(p);
        MessageBeanRepositoryBean repos = new MessageBeanRepositoryBean();
        repos.initialize(ds, p, null);
        MessagePropertyRepositoryBean propRepos = new MessagePropertyRepositoryBean();
        propRepos.initialize(ds, p);

        TextMessageMA msg = new TextMessageMA();
        msg.setIntProperty("n", 5);
        MessageBean mb = new MessageBean();
        mb.setMsgId("m1");
        mb.setProps(QAMessageHelper.flattenProperties(msg));
        repos.add(mb);
        String noProps = "(select count(*) from ml_qa_repository_props p "
          + "where p.msgid = ml_qa_repository.msgid) = 0";
        assertEquals(1, repos.countByCondition(noProps, null));

        HashSet names = new HashSet();
        names.add("n");
        names.add("missing");
        propRepos.add(mb, names, null);
        assertEquals(0, repos.countByCondition(noProps, null));
        assertEquals(1, repos.countByCondition("exists (select * from ml_qa_repository_props t100 "
          + "where ml_qa_repository.msgid = t100.msgid and t100.name = 'n' "
          + "and t100.stringval = '5')", null));
    }
}
