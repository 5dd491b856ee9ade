package welredex.message.rules;

import java.util.TimerTask;

/**
 * Runs a task at the times a schedule names.
 */
public interface Scheduler {
    public void schedule(TimerTask task, ScheduleNode schedule);
}
