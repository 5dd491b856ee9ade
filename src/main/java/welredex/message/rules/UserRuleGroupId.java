package welredex.message.rules;

/**
 * Rule group of one synchronizing user; the name is the user name.
 */
public class UserRuleGroupId extends RuleGroupId {
    public UserRuleGroupId(String name) {
        super(name);
    }
}
