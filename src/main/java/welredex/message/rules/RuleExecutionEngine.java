/*
 * Contract for the engines a rule group drives: rules are evaluated once or kept permanently per
 * group, and automaticAsPermanent decides how automatic rules are handed over.
 */
package welredex.message.rules;

import java.util.Vector;

public interface RuleExecutionEngine {
	public void evaluateRule(RuleGroupId groupId, Rule r)
			throws RuleProcessingException;

	public void evaluateRules(RuleGroupId groupId, Vector rules)
			throws RuleProcessingException;

	public void addPermanentRule(RuleGroupId groupId, Rule r);

	public void addPermanentRules(RuleGroupId groupId, Vector rules);

	public boolean automaticAsPermanent();

	public void setDefaultFilterPolicy(RuleGroupId groupId, int policy);
}
