package welredex.message.rules;

import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.objrepos.ObjectRepositoryException;

import java.sql.Timestamp;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * Engine of the system:delete group. Each evaluation marks the pending messages whose expiry has
 * passed as expired, then deletes the messages that meet the group's rules.
 */
public class DeleteRuleEngine extends MessageFilterRuleEngine implements MessageResources.Keys
{
    /** Create delete engine */
    public DeleteRuleEngine(Properties props, DataSource dataSource, Logger logger)
        throws ObjectRepositoryException
    {
        super(props, dataSource, logger);
    }

    /** Evaluate single rule. */
    public synchronized void evaluateRule(RuleGroupId rgi, Rule r)
        throws RuleProcessingException
    {
        Vector v = new Vector();
        v.add(r);
        evaluateRules(rgi, v);
    }

    /** Expire, then delete what the rules match. */
    public synchronized void evaluateRules(RuleGroupId rgi, Vector rules)
        throws RuleProcessingException
    {
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            repos.updateByCondition("status = ? and expires < ?", new Object[] { "pending", now },
                new String[] { "status", "statustime" }, new Object[] { "expired", now });
            // With no rule that gives SQL there is nothing to delete.
            String rule = prepareCondition(rgi, rules, null, null);
            if (rule == null || rule.length() == 0)
                return;
            ((Category)logger).debug(EVALUATING_RULE.toString(rgi.getName(), rule));
            repos.deleteByCondition(rule, null);
        } catch (ObjectRepositoryException e) {
            throw new RuleProcessingException(
                PROBLEM_EVALUATING_RULES_FOR_USER.toString(rgi.getName(), e.getMessage()), e);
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

    /** Automatic rules are evaluated on every period. */
    public boolean automaticAsPermanent()
    {
        return false;
    }
}
