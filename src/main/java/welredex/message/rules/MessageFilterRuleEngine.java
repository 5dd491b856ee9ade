package welredex.message.rules;

import welredex.common.Logger;
import welredex.message.MessageBean;
import welredex.message.MessageResources;
import welredex.message.repository.RepositoryConfigProperties;
import welredex.objrepos.ObjectRepositoryException;

import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * Base for engines that select or count repository messages with a condition built from a rule
 * group's rules.
 */
public abstract class MessageFilterRuleEngine extends RuleExecutionEngineImpl
                                              implements MessageResources.Keys, RepositoryConfigProperties
{
    /** Create filter rule engine */
    public MessageFilterRuleEngine(Properties props,
                                   DataSource dataSource,
                                   Logger logger)
        throws ObjectRepositoryException
    {
        super(props, dataSource, logger);
    }

    /**
    ** Filters and returns messages in repository.
    **
    ** @param                rgi             rule group for which messages are filtered
    ** @param                rules           rules used to filter messages
    ** @param                default_rule    default rule when previous set is empty
    ** @param                binding_params  parameters for rules
    **
    ** @return               Array of messages resulting from application of ruleset
    **/
    protected MessageBean[] filterMessages(RuleGroupId  rgi,
                                           Vector       rules,
                                           String       default_rule,
                                           Object[]     binding_params)
        throws ObjectRepositoryException
    {
        // The logger must be a log4j Category, since it is cast to one before each query.
        String rule;

        // A null condition means there is nothing to run: this method then returns null rather
        // than an empty array, and countFilteredMessages returns 0. The same binding_params go to
        // prepareCondition and to the repository, so the placeholders in the condition must match
        // that array.
        rule = prepareCondition(rgi, rules, default_rule, binding_params);
        if (rule == null)
            return null;

        ((Category)logger).debug(
            MessageResources.Keys.EVALUATING_RULE.toString(rgi.getName(), rule));
        return repos.getByCondition(rule, binding_params, null, -1);
    }

    /**
    ** Counts the number of messages that match filter rules.
    **
    ** @param                rgi             rule group for which messages are filtered
    ** @param                rules           rules used to filter messages
    ** @param                default_rule    default rule when previous set is empty
    ** @param                binding_params  parameters for rules
    **
    ** @return               Number of messages resulting from application of ruleset
    **/
    protected int countFilteredMessages(RuleGroupId  rgi,
                                        Vector       rules,
                                        String       default_rule,
                                        Object[]     binding_params)
        throws ObjectRepositoryException
    {
        String rule;

        rule = prepareCondition(rgi, rules, default_rule, binding_params);
        if (rule == null)
            return 0;

        ((Category)logger).debug(
            MessageResources.Keys.EVALUATING_RULE.toString(rgi.getName(), rule));
        return repos.countByCondition(rule, binding_params);
    }
}
