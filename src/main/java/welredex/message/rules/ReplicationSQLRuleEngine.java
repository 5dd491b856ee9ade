/*
 * Stages the messages or status records picked by SQL rule conditions into a staging repository
 * for each user. Rules live in two maps keyed by user group id: an accumulated set that is used
 * once, and a permanent set. getRules returns both sets, and stageToClient filters with them under
 * a fixed base condition and then empties only the accumulated set. A group id that is not a
 * UserRuleGroupId is refused with IllegalArgumentException. Most methods synchronize on the
 * engine, which guards both maps and the shared one-slot parameter array.
 */
package welredex.message.rules;

import welredex.common.Logger;
import welredex.message.MessageBean;
import welredex.message.MessageResources;
import welredex.message.server.MessageStagingRepository;
import welredex.message.server.StatusStagingRepository;
import welredex.objrepos.ObjectRepositoryException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

public abstract class ReplicationSQLRuleEngine extends MessageFilterRuleEngine {

	protected String msgRoot;

	/**
	 * Base condition for status staging; its one placeholder takes the user name as the
	 * originator.
	 */
	static final String statusRoot = "uploaded = 0 and status in ('received','unreceivable','expired','cancelled') and originator = ?";

	protected HashMap accumulatedRules = new HashMap();
	protected HashMap permanentRules = new HashMap();

	/**
	 * One-slot parameter array that every stageToClient call reuses; it is only written inside
	 * that synchronized method.
	 */
	private final Object userParam[] = new Object[1];

	public ReplicationSQLRuleEngine(Properties props, DataSource ds,
			Logger logger) throws ObjectRepositoryException {
		super(props, ds, logger);

		String concat = props.getProperty(
				"welredex.qa.db.concatenationOperator", "||");

		// With the default operator the condition ends in "destination like 'Q' || ? || '\%'", so
		// the user name that fills the placeholder is joined between the two literals inside the
		// pattern.
		msgRoot = new StringBuffer()
				.append("uploaded = 0 and status = 'pending' and destination like 'Q' ")
				.append(concat).append(" ? ").append(concat).append(
						" '\\%'").toString();
	}

	public synchronized void evaluateRule(RuleGroupId groupId, Rule r)
			throws RuleProcessingException {
		Vector v = new Vector();

		v.add(r);

		evaluateRules(groupId, v);
	}

	public void evaluateRules(RuleGroupId groupId, Vector rules)
			throws RuleProcessingException {

		if (!(groupId instanceof UserRuleGroupId)) {
			throw new IllegalArgumentException();
		}

		// Rules added here go to the accumulated set and are applied on the next stageToClient,
		// which then clears them.
		addRules((UserRuleGroupId) groupId, rules, false);

	}

	public synchronized void addPermanentRule(RuleGroupId groupId, Rule r) {

		Vector v = new Vector();

		v.add(r);

		addPermanentRules(groupId, v);

	}

	public void addPermanentRules(RuleGroupId groupId, Vector rules) {

		if (!(groupId instanceof UserRuleGroupId)) {
			throw new IllegalArgumentException();
		}

		addRules((UserRuleGroupId) groupId, rules, true);

	}

	/**
	 * Returning true makes the group hand its automatic rules here once, as permanent rules, at
	 * start; its periodic task then skips this engine.
	 */
	public boolean automaticAsPermanent() {
		return true;
	}

	protected synchronized void stageToClient(RuleGroupId groupId,
			boolean status, Object staging) throws RuleProcessingException {

		if (!(groupId instanceof UserRuleGroupId)) {
			throw new IllegalArgumentException();
		}

		UserRuleGroupId userGroupId = (UserRuleGroupId) groupId;

		userParam[0] = userGroupId.getName();

		try {
			MessageBean m[] = null;

			m = filterMessages(userGroupId,
					getRules(userGroupId), status ? statusRoot : msgRoot,
					userParam);

			// Staging is emptied only when there are matches to replace it with; with no matches
			// the old staged entries stay, yet the accumulated rules are still cleared below.
			if (m != null && m.length > 0) {

				if (status) {
					((StatusStagingRepository) staging).clear(userGroupId
							.getName());
				} else {
					((MessageStagingRepository) staging).clear(userGroupId
							.getName());
				}

				for (int i = 0; i < m.length; i++) {

					try {
						m[i].setMluser(userGroupId.getName());

						if (status) {
							((StatusStagingRepository) staging).add(m[i]);
						} else {
							((MessageStagingRepository) staging).add(m[i]);
						}

					} catch (ObjectRepositoryException e) {
						// Throwing here leaves the loop, so entries already added stay staged and
						// clearRules is not reached.
						throw new RuleProcessingException(
								MessageResources.Keys.PROBLEM_STAGING_MSG
										.toString(m[i].getMsgId(), e
												.getMessage()), e);
					}

				}

			}

			// any error above causes the rules to remain in queue
			clearRules(userGroupId);

		} catch (ObjectRepositoryException e) {
			throw new RuleProcessingException(
					MessageResources.Keys.PROBLEM_EVALUATING_RULES_FOR_USER.toString(
							userGroupId.getName(), e.getMessage()), e);
		}

	}

	protected synchronized void addRule(UserRuleGroupId id, Rule rule,
			boolean permanent) {

		HashSet rules = getRulesSet(id, permanent);

		rules.add(rule);
	}

	/**
	 * Only the accumulated set is emptied; permanent rules persist for every later staging.
	 */
	protected synchronized void clearRules(UserRuleGroupId id) {
		HashSet rules = (HashSet) accumulatedRules.get(id);

		if (rules == null) {
			rules = new HashSet();
			accumulatedRules.put(id, rules);
		}
		rules.clear();
	}

	protected synchronized void addRules(UserRuleGroupId id, Vector r,
			boolean permanent) {

		HashSet rules = getRulesSet(id, permanent);

		rules.addAll(r);

	}

	/**
	 * Returns a fresh Vector with accumulated rules first, then permanent ones, so a rule in both
	 * sets appears twice. Missing sets are created empty, so callers get an empty Vector, not
	 * null.
	 */
	protected synchronized Vector getRules(UserRuleGroupId id) {
		Vector c = new Vector();

		HashSet rules = (HashSet) accumulatedRules.get(id);

		if (rules == null) {
			rules = new HashSet();
			accumulatedRules.put(id, rules);
		}

		c.addAll(rules);

		HashSet perms = (HashSet) permanentRules.get(id);

		if (perms == null) {
			perms = new HashSet();
			permanentRules.put(id, perms);
		}

		c.addAll(perms);
		return c;

	}

	/**
	 * Gets or lazily creates the set for id; the lookups depend on UserRuleGroupId's equals and
	 * hashCode.
	 */
	private HashSet getRulesSet(UserRuleGroupId id, boolean permanent) {
		HashSet rules;

		if (permanent) {
			rules = (HashSet) permanentRules.get(id);
			if (rules == null) {
				rules = new HashSet();
				permanentRules.put(id, rules);
			}
		} else {
			rules = (HashSet) accumulatedRules.get(id);

			if (rules == null) {
				rules = new HashSet();
				accumulatedRules.put(id, rules);
			}
		}

		return rules;
	}

}
