/*
 * Extends the replication rule engine with a second, staging repository next to the inherited
 * repos, both built from the same data source and properties. stagedMessagesForClient sets
 * uploaded to 1 on the repos rows of each message staged for a user. confirmMessagesToClient can
 * reset those rows to 0 and then clears that user's staging rows. stageMessagesFromClient copies
 * the rows an originator staged into repos, then clears them.
 */
package welredex.message.rules;

import welredex.common.Logger;
import welredex.message.MessageBean;
import welredex.message.MessageResources;
import welredex.message.repository.MessageBeanRepository;
import welredex.message.repository.MessageBeanRepositoryBean;
import welredex.message.server.MessageStagingRepository;
import welredex.message.server.MessageStagingRepositoryBean;
import welredex.objrepos.ObjectRepositoryException;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Properties;

import javax.sql.DataSource;

/** Rules execution engine that integrates some staging functions.
**
*/
public class MessageStagingSQLRuleEngine extends ReplicationSQLRuleEngine implements MessageResources.Keys
{
    /** Staging repository */
    private MessageStagingRepository stagingRepos;

    /** Create SQL rule engine */
    public MessageStagingSQLRuleEngine(
        Properties props,
        DataSource dataSource,
        Logger logger)
        throws ObjectRepositoryException
    {
        super(props, dataSource, logger);
        // stagingRepos is set only after the superclass constructor returns, so it is still null
        // during that constructor.
        stagingRepos = new MessageStagingRepositoryBean();
        ((MessageStagingRepositoryBean) stagingRepos).
            initialize(dataSource, props);
    }

    /** Checks all the rules for a rule group and stages those messages to client.
    **
    ** @param    rgi              Rule group id
    */
    public void stageMessagesToClient(RuleGroupId rgi)
        throws RuleProcessingException
    {
        stageToClient(rgi, false, stagingRepos);
    }

    /** Confirm message send to client.
    */
    public void confirmMessagesToClient(RuleGroupId groupId, Timestamp start,
        Timestamp end)
        throws ObjectRepositoryException
    {
        // Only user rule groups are accepted; any other group id throws IllegalArgumentException
        // before anything changes.
        if (! (groupId instanceof UserRuleGroupId))
            throw new IllegalArgumentException();
        UserRuleGroupId rgi = (UserRuleGroupId)groupId;
        // The user's staged messages are reset to uploaded 0 only when start is after end. The
        // reset runs before clear because its subquery reads the staging rows that clear removes.
        if (start.after(end)) {
            repos.updateByCondition("msgid in "
                + "(select msgid from ml_qa_repository_staging where mluser = ?)",
                    new Object[] { rgi.getName() }, new String[] { "uploaded" },
                new Object[] { new Integer(0) });
        }
        stagingRepos.clear(rgi.getName());
    }

    /** Mark messages staged for a specific user as uploaded.
    **
    ** @param groupId Rule group id
    */
    public void stagedMessagesForClient(RuleGroupId groupId)
        throws ObjectRepositoryException, RuleProcessingException
    {
        if (! (groupId instanceof UserRuleGroupId))
            throw new IllegalArgumentException();
        UserRuleGroupId rgi = (UserRuleGroupId)groupId;
        MessageBean[] mbs = null;
        try {
            mbs = stagingRepos.getByCondition("mluser = ?",
                new Object[] { rgi.getName() }, null, -1);
        } catch (ObjectRepositoryException e) {
            throw new RuleProcessingException(
                PROBLEM_STAGING_MSGS.toString(rgi.getName(), e.getMessage()), e);
        }
        // Updates go one message at a time; the first failure throws and leaves later messages
        // untouched, while earlier updates have already been issued.
        for (int i = 0; i < mbs.length; i++) {
            try {
                repos.updateByCondition("msgid = ?",
                    new Object[] { mbs[i].getMsgId() }, new String[] { "uploaded" },
                    new Object[] { new Integer(1) });
            } catch (ObjectRepositoryException e) {
                throw new RuleProcessingException(
                    PROBLEM_STAGING_MSG.toString(mbs[i].getMsgId(), e.getMessage()),
                    e);
            }
        }
    }

    /** Add staged messages to repository.
    **
    */
    public void stageMessagesFromClient(String mluser,
        String userGroup)
        throws RuleProcessingException
    {
        MessageBean[] mbs = null;
        try {
            // Picks rows from this originator that have no mluser and whose msgid is not yet in
            // ml_qa_repository, so a message already present is not added twice.
            mbs = stagingRepos.getByCondition("originator = ? and "
                + "mluser is null and "
                + "not exists (select 1 from ml_qa_repository t111 "
                + "where t111.msgid = msr.msgid)",
                new Object[] { mluser }, new String[] { "seqno" }, -1);
        } catch (ObjectRepositoryException e) {
            throw new RuleProcessingException(
                PROBLEM_STAGING_MSGS.toString(mluser, e.getMessage()), e);
        }
        for (int i = 0; i < mbs.length; i++) {
            try {
                repos.add(mbs[i]);
            } catch (ObjectRepositoryException e) {
                throw new RuleProcessingException(
                    PROBLEM_STAGING_MSG.toString(mbs[i].getMsgId(), e.getMessage()),
                    e);
            }
        }
        try {
            // Clearing runs only after every add has succeeded; if one add fails, the exception
            // leaves the originator's staging rows in place.
            stagingRepos.clearByOriginator(mluser);
        } catch (ObjectRepositoryException e) {
            throw new RuleProcessingException(
                PROBLEM_STAGING_MSGS.toString(mluser, e.getMessage()), e);
        }
    }

    /** Create message bean repository. */
    protected MessageBeanRepository createMessageRepository(
        Properties props,
        DataSource dataSource)
        throws ObjectRepositoryException
    {
        MessageBeanRepositoryBean s =
            new MessageBeanRepositoryBean();
        // The content is not read; props are, since the property rows are filled from them.
        HashSet readExcept = new HashSet(MessageStagingRepositoryBean.writeExcept);
        readExcept.remove("props");
        s.initialize(dataSource, props, null, readExcept,
            new HashSet());
        return s;
    }
}
