/*
 * Tests SchedulerTimer's run-time arithmetic for schedules parsed by ScheduleParser. A subclass
 * records the Date passed for each first run instead of scheduling it, so the weekday,
 * day-of-month, interval and start-date forms can be checked against the current time. The static
 * nextTime methods are then checked on fixed dates for the runs after the first. A real timer is
 * used once, for two one-shot schedules, and is cancelled at the end.
 */
package welredex.message.rules;

import welredex.message.server.ServerConfigProperties;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimerTask;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class SchedulerTimerTest
{
    /** Records the first run times instead of running anything. */
    static class RecordingTimer extends SchedulerTimer
    {
        /**
         * Each first run time, in the order the schedule forms were given.
         */
        Vector times = new Vector();

        /**
         * Overrides only the (task, Date) overload, so each form in a schedule arrives here with
         * its computed first run.
         */
        public void schedule(TimerTask task, Date time)
        {
            times.add(time);
        }
    }

    private static final TimerTask NOTHING = new TimerTask() { public void run() { } };

    private static Calendar cal(Object date)
    {
        Calendar c = new GregorianCalendar();
        c.setTime((Date) date);
        return c;
    }

    private static Date date(int y, int m, int d, int h, int min)
    {
        // Takes a 1-based month and converts it to GregorianCalendar's 0-based month.
        return new GregorianCalendar(y, m - 1, d, h, min).getTime();
    }

    /** Checks day, time of day and that the run is in the coming period. */
    private static void assertNext(Object time, int field, int value, int hour, int minute, int days)
    {
        Calendar c = cal(time);
        assertEquals(value, c.get(field));
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, c.get(Calendar.MINUTE));
        // The run must be in the future but less than `days` days away, so it falls in the coming
        // week or month.
        assertTrue(((Date) time).after(new Date()));
        assertTrue(((Date) time).getTime() < System.currentTimeMillis() + days * 86400000L);
    }

    @Test
    public void scheduleFormsComputeTheirNextRun() throws Exception
    {
        ScheduleParser p = new ScheduleParser("yyyy:MM:dd", "HH:mm:ss");
        RecordingTimer t = new RecordingTimer();

        // Two weekdays give two runs, each at 09:30 within the next seven days.
        t.schedule(NOTHING, p.parseSchedule("on monday, Fri start time 09:30:00"));
        assertEquals(2, t.times.size());
        assertNext(t.times.get(0), Calendar.DAY_OF_WEEK, Calendar.MONDAY, 9, 30, 7);
        assertNext(t.times.get(1), Calendar.DAY_OF_WEEK, Calendar.FRIDAY, 9, 30, 7);

        t.times.clear();
        t.schedule(NOTHING, p.parseSchedule("on 1, last"));
        assertNext(t.times.get(0), Calendar.DAY_OF_MONTH, 1, 0, 0, 32);
        Calendar last = cal(t.times.get(1));
        // For "last", the expected day is the month's actual maximum day, taken from the recorded
        // run's own month.
        assertNext(t.times.get(1), Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH), 0, 0, 32);

        t.times.clear();
        long now = System.currentTimeMillis();
        t.schedule(NOTHING, p.parseSchedule("every 2 hours or every 10 minutes or every 30 seconds "
            + "or start date 2030:01:02 start time 10:15:00"));
        // Each interval form's first run is one interval from now (7 200 000 ms, 600 000 ms, 30
        // 000 ms), checked to within a second.
        assertEquals(now + 7200000, ((Date) t.times.get(0)).getTime(), 1000);
        assertEquals(now + 600000, ((Date) t.times.get(1)).getTime(), 1000);
        assertEquals(now + 30000, ((Date) t.times.get(2)).getTime(), 1000);
        assertEquals(date(2030, 1, 2, 10, 15), t.times.get(3));

        // the runs after a first one
        Calendar nine30 = cal(date(2025, 5, 20, 9, 30));
        Calendar eight = cal(date(2025, 5, 20, 8, 0));
        Calendar five = cal(date(2025, 5, 20, 17, 0));
        // 20 May 2025 is a Tuesday, so the next Monday at 09:30 is 26 May.
        assertEquals(date(2025, 5, 26, 9, 30),
            SchedulerTimer.nextTimeDayOfWeek(date(2025, 5, 20, 9, 30), Calendar.MONDAY, nine30));
        // From 31 January with a day of 0 and no time of day, the expected next run is 28
        // February.
        assertEquals(date(2025, 2, 28, 0, 0), SchedulerTimer.nextTimeDayOfMonth(date(2025, 1, 31, 0, 0), 0, null));
        // Between 08:00 and 17:00 every hour, the run after 10:00 is 11:00.
        assertEquals(date(2025, 5, 20, 11, 0), SchedulerTimer.nextTime(date(2025, 5, 20, 10, 0), eight, five, 3600000));
        // 16:30 plus an hour would pass the 17:00 end, so the next run is 08:00 the following day.
        assertEquals(date(2025, 5, 21, 8, 0), SchedulerTimer.nextTime(date(2025, 5, 20, 16, 30), eight, five, 3600000));
        // Monday 23:30 plus an hour leaves Monday, so the next run is the following Monday, 2
        // June, at 00:00.
        assertEquals(date(2025, 6, 2, 0, 0),
            SchedulerTimer.nextTimeDayOfWeek(date(2025, 5, 26, 23, 30), Calendar.MONDAY, null, null, 3600000));

        // two one-shot schedules sharing the rule's task
        SchedulerTimer real = new SchedulerTimer();
        // Two start dates share one task on a real timer. Cancelling stops the timer once
        // scheduling has returned.
        real.schedule(NOTHING, p.parseSchedule("start date 2030:01:02 or start date 2030:01:03"));
        real.cancel();
    }

    @Test
    public void defaultTimeFormatReadsTwelveAsNoon() throws Exception
    {
        RecordingTimer t = new RecordingTimer();
        // With the server's default formats, 12:30:00 reads as hour 12 of the day, not hour 0.
        t.schedule(NOTHING, new ScheduleParser(ServerConfigProperties.SCHED_DATE_FORMAT_DEFAULT,
            ServerConfigProperties.SCHED_TIME_FORMAT_DEFAULT).parseSchedule("start time 12:30:00"));
        assertEquals(12, cal(t.times.get(0)).get(Calendar.HOUR_OF_DAY));
    }
}
