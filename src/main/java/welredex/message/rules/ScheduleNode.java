package welredex.message.rules;

import java.util.Date;
import java.util.Vector;

/**
 * Schedule tree that ScheduleParser builds and SchedulerTimer runs.
 */
public abstract class ScheduleNode extends Parser.Node {
    /** Several schedules in one key; each runs on its own. */
    public static class Schedules extends ScheduleNode {
        Vector scheds = new Vector();
    }

    /** The rule never runs. */
    public static class Never extends ScheduleNode { }

    /** The rule is automatic. */
    public static class Always extends ScheduleNode { }

    /** One schedule: the SingleSchedule elements that together give its run times. */
    public static class ScheduleElements extends ScheduleNode {
        Vector els = new Vector();
    }

    public static abstract class SingleSchedule extends ScheduleNode { }

    /** Repeat interval, in the unit of the subclass. */
    public static abstract class Every extends SingleSchedule {
        long interval;
    }

    public static class EveryHours extends Every { }

    public static class EveryMinutes extends Every { }

    public static class EverySeconds extends Every { }

    /** Days to run on. */
    public static abstract class On extends SingleSchedule {
        int[] dateValues;
    }

    /** Calendar.DAY_OF_WEEK values (1 = Sunday). */
    public static class OnDaysOfWeek extends On { }

    /** Days of the month; 0 is the last day. */
    public static class OnDaysOfMonth extends On { }

    /** Time of day of the first run. */
    public static class StartingTime extends SingleSchedule {
        Date time;
    }

    /** Date of the first run. */
    public static class StartingDate extends SingleSchedule {
        Date date;
    }

    /** Daily window for repeated runs. */
    public static class Between extends SingleSchedule {
        Date startTime;
        Date endTime;
    }
}
