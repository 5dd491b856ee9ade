package welredex.message.rules;

import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.message.server.NotifyUserRepository;
import welredex.message.server.NotifyUserRepositoryBean;
import welredex.objrepos.ObjectRepositoryException;

import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Category;

/** Message notification engine.
*/
public class NotifierSQLRuleEngine extends MessageFilterRuleEngine
    implements MessageResources.Keys
{
    /** Cached query root to be used for message notification. */
    protected String msgRoot;

    /** Cached query root to be used for message delivery status
    ** notification.
    */
    static final String statusRoot = "uploaded = 0 and "
        + "status in ('received','unreceivable','expired','cancelled') and "
        + "originator = ?";

    /** Repository for notify entries. */
    private NotifyUserRepository notifierRepos;

    /** Cached list of notified users. */
    private HashSet notifiedUsers = new HashSet();

    /** Parameter cache. */
    private final Object[] userParam = new Object[1];

    /** Constructor */
    public NotifierSQLRuleEngine(
        Properties props,
        DataSource dataSource,
        Logger logger)
        throws ObjectRepositoryException
    {
        super(props, dataSource, logger);
        // The concatenation operator is read from the properties and defaults to "||". With the
        // default, the condition reads "destination like 'Q' || ? || '\%'". The Java "\\%" puts
        // one backslash before the percent sign in the SQL.
        String concatOp = props.getProperty("welredex.qa.db.concatenationOperator","||");
        StringBuffer sb = new StringBuffer();

        sb.append("uploaded = 0 and status = 'pending' and ")
            .append("destination like 'Q' ").append(concatOp).append(" ? ")
            .append(concatOp).append(" '\\%'");
        msgRoot = sb.toString();
        notifierRepos = new NotifyUserRepositoryBean();
        ((NotifyUserRepositoryBean) notifierRepos).initialize(dataSource, props);
    }

    /** Evaluate single rule.*/
    public synchronized void evaluateRule(RuleGroupId rgi, Rule r)
        throws RuleProcessingException
    {
        // A single rule goes through the same path as a rule list.
        Vector v = new Vector();
        v.add(r);
        evaluateRules(rgi, v);
    }

    /** Evaluate rules.
    **
    ** Only user rule groups can use this.
    ** @param rgi Rule group id
    ** @param rules Rules against which to evaluate
    */
    public synchronized void evaluateRules(RuleGroupId rgi, Vector rules)
    {
        if (! (rgi instanceof UserRuleGroupId))
            throw new IllegalArgumentException();
        // userParam is one shared array filled on each call, which is why the methods using it are
        // synchronized. It binds the user name to the single ? in both msgRoot and statusRoot.
        userParam[0] = rgi.getName();
        // Repository failures are logged, not thrown, so callers see no error.
        try {
            // A user who has already been notified is skipped without any query.
            if (notifiedUsers.contains(rgi.getName()))
                return;
            // Check for new messages
            if (countFilteredMessages(rgi, rules, msgRoot, userParam) > 0)
                notifyUser(rgi.getName());
            if (countFilteredMessages(rgi, rules, statusRoot, userParam) > 0)
                notifyUser(rgi.getName());
        } catch (ObjectRepositoryException ore) {
            ((Category)logger).error(
                MessageResources.Keys.PROBLEM_EVALUATING_RULES_FOR_USER.toString(rgi.getName(),
                    ore.getMessage()), ore);
        }
    }

    /** This engine does not support permanent rules. */
    public void addPermanentRule(RuleGroupId rgi, Rule r)
    {
        throw new UnsupportedOperationException();
    }

    /** This engine does not support permanent rules. */
    public void addPermanentRules(RuleGroupId rgi, Vector rules)
    {
        throw new UnsupportedOperationException();
    }

    /** Automatic rules are not treated as permanent. */
    public boolean automaticAsPermanent()
    {
        return false;
    }

    /** Check if notification is queued for user.
    **
    ** @param user User name
    **
    ** @return True if a notification is queued
    */
    public synchronized boolean isNotificationQueuedForUser(String user)
        throws ObjectRepositoryException
    {
        // A repository hit is cached in memory, so later checks skip the database.
        if (notifiedUsers.contains(user))
            return true;
        else if (notifierRepos.contains(user)) {
            notifiedUsers.add(user);
            return true;
        }
        return false;
    }

    /** Clear any previous notification.
    **
    ** @param user User name
    ** @see #notifyUser
    */
    public synchronized boolean clearNotificationForUser(String user)
    {
        ((Category)logger).debug(CLEARING_NOTIFICATION_FOR_USER.
            toString(user));
        // Only the in-memory entry is removed; the repository entry is left as it is.
        return notifiedUsers.remove(user);
    }

    /** Save a notification to users.
    **
    ** @param user User name
    */
    private synchronized void notifyUser(String user)
        throws ObjectRepositoryException
    {
        ((Category)logger).debug(NOTIFICATION_FOR_USER.
            toString(user));
        // The user is marked in memory before the repository write. An existing repository entry
        // is updated rather than added again.
        notifiedUsers.add(user);
        if (! notifierRepos.contains(user))
            notifierRepos.add(user);
        else
            notifierRepos.update(user);
    }
}
