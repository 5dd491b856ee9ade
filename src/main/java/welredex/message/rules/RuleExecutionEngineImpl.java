/*
 * Shared base for rule engines that turn rule expression trees into one SQL where clause.
 * prepareCondition joins the rules' cached SQL with " or " and places the result after the
 * caller's base condition. When any rule reads message properties, it first fills the property
 * table for matching messages that have no rows yet. A default filter policy per group decides
 * what an empty rule list means. Subclasses supply the rule storage and the evaluation methods.
 */
package welredex.message.rules;

import welredex.common.Logger;
import welredex.message.MessageBean;
import welredex.message.MessageResources;
import welredex.message.repository.MessageBeanRepository;
import welredex.message.repository.MessageBeanRepositoryBean;
import welredex.message.repository.MessagePropertyRepository;
import welredex.message.repository.MessagePropertyRepositoryBean;
import welredex.message.repository.RepositoryConfigProperties;
import welredex.objrepos.ObjectRepositoryException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

public abstract class RuleExecutionEngineImpl implements RuleExecutionEngine,
		MessageResources.Keys, RepositoryConfigProperties {

	protected SQLExpressionNodeUnparser unparser;
	protected MessageBeanRepository repos;
	private MessagePropertyRepository propRepos;
	protected Logger logger;

	/**
	 * Correlated subquery that is true for a message row with no property rows; with the default
	 * names it reads "(select count(*) from ml_qa_repository_props p where p.msgid =
	 * ml_qa_repository.msgid) = 0".
	 */
	protected String msgPropsPopNeeded;

	private HashMap filterPolicies = new HashMap();

	public RuleExecutionEngineImpl(Properties p, DataSource ds, Logger logger)
			throws ObjectRepositoryException {

		// createMessageRepository runs before logger and unparser are assigned, so an override
		// sees both fields as null.
		repos = createMessageRepository(p, ds);

		propRepos = new MessagePropertyRepositoryBean();

		((MessagePropertyRepositoryBean) propRepos).initialize(ds, p);

		this.logger = logger;

		String propTableName = p.getProperty("welredex.qa.db.repository.msgprop",
				"ml_qa_repository_props");

		String messageTableName = p.getProperty("welredex.qa.db.repository.message",
				"ml_qa_repository");

		String globalTableName = p.getProperty("welredex.qa.db.repository.globalprop",
				"ml_qa_global_props");

		this.unparser = new SQLExpressionNodeUnparser(p, propTableName,
				messageTableName, globalTableName);

		msgPropsPopNeeded = new StringBuffer().append(
				"(select count(*) from ").append(propTableName).append(
				" p where p.msgid = ").append(messageTableName).append(
				".msgid) = 0").toString();

	}

	public abstract void evaluateRule(RuleGroupId groupId, Rule r)
			throws RuleProcessingException;

	public abstract void evaluateRules(RuleGroupId groupId, Vector rules)
			throws RuleProcessingException;

	public abstract void addPermanentRule(RuleGroupId groupId, Rule r);

	public abstract void addPermanentRules(RuleGroupId groupId, Vector rules);

	public abstract boolean automaticAsPermanent();

	public void setDefaultFilterPolicy(RuleGroupId groupId, int policy) {

		filterPolicies.put(groupId, new Integer(policy));

	}

	/**
	 * Each element must be a MessagePropertySQLRule or the cast throws. The first loop finds the
	 * first rule that prepares, and the second appends the rest with " or ". For rules A (no
	 * source), B and C the result is "B or C"; with no usable rule it is "".
	 */
	protected String groupRules(Vector rules) {
		StringBuffer buf = new StringBuffer();

		Iterator i = rules.iterator();

		while (i.hasNext()) {
			MessagePropertySQLRule mprule = (MessagePropertySQLRule) i.next();
			if (prepareRule(mprule)) {
				buf.append(mprule.sqlCondition);
				break;
			}
		}

		while (i.hasNext()) {
			MessagePropertySQLRule mprule = (MessagePropertySQLRule) i.next();
			if (!prepareRule(mprule))
				continue;

			buf.append(" or ");
			buf.append(mprule.sqlCondition);
		}

		return buf.toString();
	}

	private boolean containsPropertyReferences(Vector rules) {

		Iterator i = rules.iterator();

		while (i.hasNext()) {
			if (((MessagePropertySQLRule) i.next()).containsPropertyReferences) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Converts the rule's expression once and caches the SQL and the property flag on the rule
	 * itself; a rule with neither SQL nor a source is skipped. The unparser keeps state per call,
	 * so the conversion and the reading of its flag happen under one lock.
	 */
	protected boolean prepareRule(MessagePropertySQLRule mpr) {
		if (mpr.sqlCondition == null) {
			ExpressionNode node = mpr.source;

			if (node == null)
				return false;

			synchronized (unparser) {
				mpr.sqlCondition = unparser.unparse(node);
				mpr.containsPropertyReferences = unparser
						.containsPropertyReferences();
			}
		}

		return true;
	}

	protected String prepareCondition(RuleGroupId groupId, Vector rules,
			String mainCondition, Object params[])
			throws ObjectRepositoryException {

		// A group whose policy was never set (a section with only scheduled rules) counts as
		// FILTER_ALL. Under FILTER_ALL a group with no rules gives null.
		if ((rules == null || rules.size() == 0)
				&& !new Integer(RuleExecutionGroup.FILTER_NONE).equals(filterPolicies.get(groupId))) {

			return null;
		}

		// Under FILTER_NONE a null list reaches the else branch, which returns the base condition
		// alone.
		if (rules != null) {

			StringBuffer buf = new StringBuffer();
			if (mainCondition != null && mainCondition.length() > 0) {
				buf.append(mainCondition);

				String r = groupRules(rules);

				if (r.length() > 0) {

					// For base M and rules A and B this gives "M and (A or B )"; if no rule yields
					// SQL only M remains, and with an empty base the result is just "A or B".
					buf.append(" and (");

					buf.append(r);
					buf.append(" )");

				}

			} else {
				String r = groupRules(rules);

				if (r.length() > 0) {
					buf.append(r);
				}

			}

			// This must follow groupRules, because the property flags are set while the rules are
			// prepared there.
			boolean hasProperties = containsPropertyReferences(rules);

			if (hasProperties) {
				// This runs before the condition is returned, so the property rows exist when the
				// caller's query evaluates the rules.
				populateMessagePropertiesRepository(mainCondition, params);
			}

			return buf.toString();
		} else {
			return mainCondition;
		}

	}

	/**
	 * Adds property rows, for all their properties, for messages that match mainCondition and
	 * have none yet. params must match mainCondition's placeholders, since the appended clause
	 * has none.
	 */
	protected void populateMessagePropertiesRepository(String mainCondition,
			Object params[]) throws ObjectRepositoryException {

		StringBuffer buf = new StringBuffer();

		if (mainCondition != null && mainCondition.length() > 0) {
			buf.append(mainCondition);
			buf.append(" and ");
		}

		// With base M the query becomes "M and ((select count(*) ...) = 0)", so only messages that
		// lack any property row are read.
		buf.append('(');
		buf.append(msgPropsPopNeeded);
		buf.append(')');

		MessageBean m[] = repos.getByCondition(buf.toString(), params, null, -1);

		if (m == null)
			return;

		for (int i = 0; i < m.length; i++) {

			try {
				propRepos.add(m[i], null, null);

			} catch (ObjectRepositoryException e) {
				// A failure for one message is logged, and the remaining messages still get their
				// rows.
				logger.error(e);
			}

		}

	}

	protected MessageBeanRepository createMessageRepository(Properties p,
			DataSource ds) throws ObjectRepositoryException {

		MessageBeanRepositoryBean mbrb = new MessageBeanRepositoryBean();

		mbrb.initialize(ds, p, null);

		return mbrb;

	}

}
