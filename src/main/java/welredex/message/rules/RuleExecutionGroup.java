/*
 * Contract for a named rule group that collects automatic and scheduled rules and is started and
 * stopped; FILTER_ALL and FILTER_NONE are its default filter policies.
 */
package welredex.message.rules;

public interface RuleExecutionGroup {
	
	public static final int FILTER_ALL = 1;
	public static final int FILTER_NONE = 2;
	
	public String getName();

	public void addAutomaticRule(Rule rule);

	public void addScheduledRule(ScheduleNode schedule, Rule rule);

	public void start();

	public void stop();
}
