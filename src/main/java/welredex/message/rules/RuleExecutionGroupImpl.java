/*
 * Runs one group's rules on a set of engine handlers. Each scheduled rule gets its own task on the
 * scheduler. Automatic rules are either evaluated by a repeating timer task or, for engines that
 * take them as permanent, handed over once on the first start that schedules. Tasks read the
 * started flag on each run, so stop and start only pause and resume them.
 */
package welredex.message.rules;

import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.message.server.ServerConfigProperties;

import java.util.Properties;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class RuleExecutionGroupImpl implements RuleExecutionGroup, MessageResources.Keys,
		ServerConfigProperties {

	RuleGroupId groupId;
	Vector handlers;
	private Properties props;
	Vector autoRules;

	private Timer ruleEvalTimer;
	private Scheduler scheduler;
	boolean started;
	private boolean scheduled;
	private long autoRuleEvalPeriod;
	Logger logger;
	private int defaultFilterPolicy;

	public RuleExecutionGroupImpl(RuleGroupId groupId, Vector handlers,
			Properties p, Timer ruleEvalTimer, Scheduler scheduler,
			Logger logger, int defaultFilterPolicy) throws RuleProcessingException {
		this.groupId = groupId;
		this.handlers = handlers;
		this.props = p;

		this.ruleEvalTimer = ruleEvalTimer;
		this.scheduler = scheduler;
		this.logger = logger;
		this.defaultFilterPolicy = defaultFilterPolicy;

		try {
			// The period serves as both the delay and the interval of the automatic-rule task, in
			// milliseconds as java.util.Timer counts them.
			this.autoRuleEvalPeriod = Long.parseLong(p.getProperty(
					AUTO_RULES_EVAL_PERIOD, AUTO_RULES_EVAL_PERIOD_DEFAULT));

		} catch (NumberFormatException e) {
			throw new RuleProcessingException(
					MessageResources.Keys.INVALID_PROPERTY_VALUE.toString(
							AUTO_RULES_EVAL_PERIOD, p.getProperty(
									AUTO_RULES_EVAL_PERIOD, AUTO_RULES_EVAL_PERIOD_DEFAULT)), e);

		}

	}

	public String getName() {

		return groupId.getName();
	}

	public void addAutomaticRule(Rule rule) {

		if (autoRules == null) {
			autoRules = new Vector();
		}

		autoRules.add(rule);

	}

	public void addScheduledRule(ScheduleNode schedule, final Rule rule) {

		if (scheduler == null) {
			scheduler = new SchedulerTimer();
		}

		TimerTask t = new TimerTask() {
			public final void run() {

				try {
					if (!started)
						return;

					Iterator i = handlers.iterator();

					// An exception from one handler ends this run for the handlers after it,
					// because the catch is outside the loop.
					while (i.hasNext()) {
						RuleExecutionEngine rh = (RuleExecutionEngine) i.next();

						rh.evaluateRule(groupId, rule);
					}

				} catch (RuleProcessingException e) {
					logger.error(e);
				}

			}

		};

		scheduler.schedule(t, schedule);

	}

	public void start() {

		// A start after stop() resumes the task scheduled before, and schedules no other.
		if (scheduled) {
			started = true;
			return;
		}

		// With no automatic rules and a policy other than FILTER_NONE, nothing is scheduled and no
		// policy reaches the handlers, which then treat the group as FILTER_ALL. scheduled stays
		// false, so a later start checks again.
		if ((autoRules != null && autoRules.size() > 0)
				|| defaultFilterPolicy == FILTER_NONE) {

			if (ruleEvalTimer == null) {
				// A non-daemon timer, so its thread keeps the JVM running.
				ruleEvalTimer = new Timer(false);
			}

			ruleEvalTimer.schedule(new TimerTask() {
				public final void run() {

					if (!started)
						return;

					try {
						Iterator i = handlers.iterator();

						while (i.hasNext()) {
							RuleExecutionEngine rh = (RuleExecutionEngine) i
									.next();

							// Engines that take automatic rules as permanent already hold them, so
							// this task evaluates only for the other engines.
							if (!rh.automaticAsPermanent()) {
								rh.evaluateRules(groupId, autoRules);
							}

						}

					} catch (RuleProcessingException e) {
						logger.error(e);
					}

				}

			}, autoRuleEvalPeriod, autoRuleEvalPeriod);
			scheduled = true;
			
			Iterator i = handlers.iterator();
			
			while (i.hasNext()) {
				RuleExecutionEngine rh = (RuleExecutionEngine) i
				.next();
				
				rh.setDefaultFilterPolicy(groupId, defaultFilterPolicy);

				if (rh.automaticAsPermanent()) {
					if(autoRules != null && autoRules.size() > 0)
					{
						rh.addPermanentRules(groupId, autoRules);
					}
				}

			}

			
			
		}

		started = true;
	}

	public void stop() {
		started = false;

	}

}
