/*
 * Relays parser callbacks to the manager: each section name opens or reuses a rule group, and
 * every following key/value line is added to that group as a schedule and condition.
 */
package welredex.message.rules;

final class ExecutionManagerListener
    implements INIParserListener
{
    // the execution manager that receives the parsed sections and rules
    //
    private final ExecutionManager manager;

    private RuleGroupId
        groupId;
    
    public final void newSection(String sectionName)
        throws INIParserException
    {
        groupId = manager.newRuleExecutionGroup(sectionName);
    }
    
    public final void keyValue(String key, String value)
        throws INIParserException
    {
        // Key lines that come before any section pass a null group id, which scheduleCondition
        // ignores.
        manager.scheduleCondition(groupId, key, value);
    }
    
    ExecutionManagerListener(ExecutionManager manager) {
        this.manager = manager;
        this.groupId = null;
    }
}
