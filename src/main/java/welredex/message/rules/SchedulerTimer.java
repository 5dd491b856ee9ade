/*
 * A daemon java.util.Timer that turns a ScheduleNode tree into timer entries for one TimerTask.
 * schedule hands the node to the scheduleTask overloads. They split a list node into its children
 * and reduce each element list to an interval, days of month or week, a daily window and a start,
 * then compute the first run with the static next-time helpers. Each run of a SchedulerTimerTask
 * executes the wrapped task, asks the same helpers for the following time and puts a fresh copy of
 * itself on this timer. A chain therefore continues until a helper returns null.
 */
package welredex.message.rules;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The default <code>Scheduler</code> implementation.
 */
public class SchedulerTimer extends Timer
                            implements Scheduler
{
  /**
   * One link in a repeating chain for a single target day. A copy is made for each run because
   * java.util.Timer refuses to schedule a TimerTask instance that has already been scheduled.
   */
  static class SchedulerTimerTask extends TimerTask
  {
    /**
     * Timer that receives the next copy; scheduleTask passes this scheduler itself.
     */
    private Timer                   timer;
    private TimerTask               task;
    /**
     * Day of month to hit, 0 for the last day, or -1 when the chain is not based on a day of
     * month.
     */
    private int                     dayOfMonth;
    /**
     * A Calendar.DAY_OF_WEEK value, or -1; it is only read when dayOfMonth is -1.
     */
    private int                     dayOfWeek;
    /**
     * Daily window bounds; either may be null, and the helpers read only hour, minute, second and
     * millisecond from them.
     */
    private Calendar                startTime;
    private Calendar                endTime;
    /**
     * Interval in milliseconds, or -1 for one run per target day.
     */
    private long                    every;

    SchedulerTimerTask(Timer timer, TimerTask task, int dayOfMonth, int dayOfWeek,
                       Calendar startTime, Calendar endTime, long every)
    {
      this.timer = timer;
      this.task = task;
      this.dayOfMonth = dayOfMonth;
      this.dayOfWeek = dayOfWeek;
      this.startTime = startTime;
      this.endTime = endTime;
      this.every = every;
    }

    /**
     * The task runs first. The next time is derived from scheduledExecutionTime, the time this run
     * was due, so a late run does not push later runs back.
     */
    public void run()
    {
      task.run();

      Date next = null;

      // Same precedence as in scheduleTask: a day of month wins over a day of week.
      if (dayOfMonth != -1)
      {
        if (every != -1)
          next = nextTimeDayOfMonth(new Date(scheduledExecutionTime()),
                                    dayOfMonth,
                                    startTime,
                                    endTime,
                                    every);
        else
          next = nextTimeDayOfMonth(new Date(scheduledExecutionTime()),
                                    dayOfMonth,
                                    startTime);
      }
      else
      {
        // With neither day set, scheduleTask only builds this wrapper when an interval exists, so
        // nextTime is never handed -1 from here.
        if (dayOfWeek != -1)
        {
          if (every != -1)
            next = nextTimeDayOfWeek(new Date(scheduledExecutionTime()),
                                     dayOfWeek,
                                     startTime,
                                     endTime,
                                     every);
          else
            next = nextTimeDayOfWeek(new Date(scheduledExecutionTime()),
                                     dayOfWeek,
                                     startTime);
        }
        else
          next = nextTime(new Date(scheduledExecutionTime()),
                          startTime,
                          endTime,
                          every);
      }

      // Of the helpers, only nextTime returns null. It does so after the window's end when no
      // start time exists to restart on the next day, and the chain stops here.
      if (next == null)
        return;

      timer.schedule(new SchedulerTimerTask(timer,
                                            task,
                                            dayOfMonth,
                                            dayOfWeek,
                                            startTime,
                                            endTime,
                                            every),
                     next);
    }
  }

  /**
   * Creates a <code>SchedulerTimer</code>.
   */
  public SchedulerTimer()
  {
    // Daemon thread, so pending schedules do not keep the JVM alive.
    super(true);
  }

  /*
   * Java doc inherits
   */
  public void schedule(TimerTask task, ScheduleNode schedule)
  {
    // Routes through the overridable dispatch so subclasses can change how any node kind is
    // handled.
    scheduleTask(task, schedule);
  }

  /**
   * For overriding purposes.
   */
  protected void scheduleTask(TimerTask task, ScheduleNode scheduleNode)
  {
    // Dispatches on the node's runtime type. A null node fails every instanceof and then throws
    // NullPointerException from getClass; an unknown kind throws IllegalArgumentException naming
    // its class.
    if (scheduleNode instanceof ScheduleNode.Schedules)
      scheduleTask(task, (ScheduleNode.Schedules) scheduleNode);
    else
      if (scheduleNode instanceof ScheduleNode.Never)
        scheduleTask(task, (ScheduleNode.Never) scheduleNode);
      else
        if (scheduleNode instanceof ScheduleNode.Always)
          scheduleTask(task, (ScheduleNode.Always) scheduleNode);
        else
          if (scheduleNode instanceof ScheduleNode.ScheduleElements)
            scheduleTask(task, (ScheduleNode.ScheduleElements) scheduleNode);
          else
            throw new IllegalArgumentException(scheduleNode.getClass().getName());
  }

  /**
   * For overriding purposes.
   */
  protected void scheduleTask(TimerTask task, ScheduleNode.Schedules scheduleNode)
  {
    // Each child is scheduled on its own with the same task, recursing into nested lists, so every
    // child starts its own timer entries.
    Iterator i = scheduleNode.scheds.iterator();
    while (i.hasNext())
    {
      ScheduleNode sn = (ScheduleNode) i.next();
      scheduleTask(task, sn);
    }
  }

  /**
   * For overriding purposes.  By default does nothing.
   */
  protected void scheduleTask(TimerTask task, ScheduleNode.Never scheduleNode)
  {
  }

  /**
   * For overriding purposes.  By default throws an <code>IllegalArgumentException</code>.
   */
  protected void scheduleTask(TimerTask task, ScheduleNode.Always scheduleNode)
  {
    throw new IllegalArgumentException();
  }

  /**
   * For overriding purposes.
   */
  protected void scheduleTask(final TimerTask task, ScheduleNode.ScheduleElements scheduleNode)
  {
    // Let's find the "every" element, if any, so that we can pass that down into the schedule
    // mechanism.
    long every = -1;

    // Null means the element was absent; startTime and endTime carry a time of day, startDate a
    // day.
    Date startTime = null;
    Date endTime = null;
    Date startDate = null;

    int[] daysOfWeek = null;
    int[] daysOfMonth = null;

    Iterator i = scheduleNode.els.iterator();
    while (i.hasNext())
    {
      // Each element must be a SingleSchedule. Elements are read in order, and a later one of the
      // same kind replaces an earlier one; for example a StartingTime after a Between replaces the
      // Between's start but keeps its end.
      ScheduleNode.SingleSchedule ss = (ScheduleNode.SingleSchedule) i.next();

      // Converted to milliseconds: an interval of 2 hours gives 2 * 3,600,000 = 7,200,000.
      if (ss instanceof ScheduleNode.EveryHours)
        every = ((ScheduleNode.Every) ss).interval * 1000 * 60 * 60;
      else
        if (ss instanceof ScheduleNode.EveryMinutes)
          every = ((ScheduleNode.Every) ss).interval * 1000 * 60;
        else
          if (ss instanceof ScheduleNode.EverySeconds)
            every = ((ScheduleNode.Every) ss).interval * 1000;
          else
            if (ss instanceof ScheduleNode.OnDaysOfWeek)
              daysOfWeek = ((ScheduleNode.On) ss).dateValues;
            else
              if (ss instanceof ScheduleNode.OnDaysOfMonth)
                daysOfMonth = ((ScheduleNode.On) ss).dateValues;
              else
                if (ss instanceof ScheduleNode.StartingTime)
                  startTime = ((ScheduleNode.StartingTime) ss).time;
                else
                  if (ss instanceof ScheduleNode.StartingDate)
                    startDate = ((ScheduleNode.StartingDate) ss).date;
                  else
                    if (ss instanceof ScheduleNode.Between)
                    {
                      // Between sets both window bounds, replacing any earlier start time.
                      startTime = ((ScheduleNode.Between) ss).startTime;
                      endTime = ((ScheduleNode.Between) ss).endTime;
                    }
    }

    // First candidate time. Days of month are used first, then days of week, then a plain
    // interval. Each day gets its own chain of runs from s; without an interval the first run is
    // the first such day at or after s.
    Date s = determineStart(startDate, startTime);
    TimerTask toSchedule = null;

    // Built once and shared by every wrapper of this schedule and all their successors; the
    // helpers only read them.
    Calendar startTimeCal = null;
    if (startTime != null)
    {
      startTimeCal = new GregorianCalendar();
      startTimeCal.setTime(startTime);
    }

    Calendar endTimeCal = null;
    if (endTime != null)
    {
      endTimeCal = new GregorianCalendar();
      endTimeCal.setTime(endTime);
    }

    // Determine first scheduled execution time.
    if ((daysOfMonth != null) &&
        (daysOfMonth.length > 0))
    {
      for (int x = 0; x < daysOfMonth.length; x++)
      {
        // The one-argument search returns only a time strictly after cur, so starting 1 ms before
        // s lets s itself be chosen when it falls on the target day. With an interval, a start on
        // the target day gives s plus the interval: s at 10:00 on the 15th, with a 30-minute
        // interval and a 17:00 end, gives 10:30.
        Date first = (every == -1) ?
          nextTimeDayOfMonth(new Date(s.getTime() - 1), daysOfMonth[x], startTimeCal) :
          nextTimeDayOfMonth(s,
                               daysOfMonth[x],
                               startTimeCal,
                               endTimeCal,
                               every);
        // One chain per listed day; for example, days 1 and 15 give two wrappers that reschedule
        // themselves independently.
        toSchedule = new SchedulerTimerTask(this,
                                            task,
                                            daysOfMonth[x],
                                            -1,
                                            startTimeCal,
                                            endTimeCal,
                                            every);
        schedule(toSchedule, first);
      }
      // Returning here skips the final schedule call, and any days of week are ignored.
      return;
    }
    else
      if ((daysOfWeek != null) &&
          (daysOfWeek.length > 0))
      {
        for (int x = 0; x < daysOfWeek.length; x++)
        {
          // Same start rules as for days of month, applied to weekdays.
          Date first = (every == -1) ?
            nextTimeDayOfWeek(new Date(s.getTime() - 1), daysOfWeek[x], startTimeCal) :
            nextTimeDayOfWeek(s,
                                daysOfWeek[x],
                                startTimeCal,
                                endTimeCal,
                                every);
          toSchedule = new SchedulerTimerTask(this,
                                              task,
                                              -1,
                                              daysOfWeek[x],
                                              startTimeCal,
                                              endTimeCal,
                                              every);
          schedule(toSchedule, first);
        }
        return;
      }
      else
        if (every != -1)
        {
          // The first run is one interval after s, not s itself: a start of now with a 5-minute
          // interval first runs in 5 minutes.
          s = nextTime(s, startTimeCal, endTimeCal, every);
          toSchedule = new SchedulerTimerTask(this,
                                              task,
                                              -1,
                                              -1,
                                              startTimeCal,
                                              endTimeCal,
                                              every);
        }
        else
          toSchedule = new TimerTask()
          {
            public void run()
            {
              task.run();
            }
          };

    // With no days and no interval, the task runs once at s, through a wrapper of its own so that
    // several one-shot schedules in one key can share the task.
    schedule(toSchedule, s);
  }

  /**
   * No date and no time gives now. A time alone gives that time of day today, or tomorrow if it
   * has passed. With both, the time of day is set on the start date.
   */
  private Date determineStart(Date startDate, Date startTime)
  {
    if (startDate ==  null)
    {
      if (startTime == null)
        return new Date();

      // Today at the given time of day.
      Calendar c = new GregorianCalendar();

      // TODO: timezones... ? (GregorianCalendar assumes default by JVM)
      Calendar c2 = new GregorianCalendar();
      c2.setTime(startTime);

      // HOUR_OF_DAY, MINUTES, SECONDS, MILLISECS
      c.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
      c.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
      c.set(Calendar.SECOND, c2.get(Calendar.SECOND));
      c.set(Calendar.MILLISECOND, c2.get(Calendar.MILLISECOND));

      // A time that has already passed today moves to tomorrow: 08:00 asked at 09:30 gives 08:00
      // the next day.
      if (c.getTimeInMillis() < System.currentTimeMillis())
        c.add(Calendar.DATE, 1);

      return c.getTime();
    }

    if (startTime != null)
    {
      Calendar c = new GregorianCalendar();
      c.setTime(startTime);
      Calendar c2 = new GregorianCalendar();
      c2.setTime(startDate);
      // Only hour, minute and second are copied, so the milliseconds stay those of the start date.
      c2.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
      c2.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
      c2.set(Calendar.SECOND, c.get(Calendar.SECOND));
      return c2.getTime();
    }
    else
      return startDate;
  }

  /**
   * Next run for a plain interval inside an optional daily window. Without an end, the interval is
   * simply added. Otherwise the sum must not pass the end time on cur's date. If it does, the run
   * moves to the start time on the following day, or the chain stops when there is no start time.
   */
  static final Date nextTime(Date cur, Calendar startTime, Calendar endTime, long every)
  {
    if (every == -1)
      throw new IllegalArgumentException();

    // If no endTime then reschedule every from now.
    if (endTime == null)
      return new Date(cur.getTime() + every);

    Calendar c = new GregorianCalendar();
    c.setTime(cur);

    // End time on the date of cur.
    Calendar c2 = (Calendar) c.clone();
    c2.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
    c2.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
    c2.set(Calendar.SECOND, endTime.get(Calendar.SECOND));
    c2.set(Calendar.MILLISECOND, endTime.get(Calendar.MILLISECOND));

    // Inclusive bound. With an end of 17:00 and a 30-minute interval, cur 16:30 gives 17:00, while
    // cur 16:45 gives 17:15, which is past the end.
    if ((cur.getTime() + every) <= c2.getTimeInMillis())
      return new Date(cur.getTime() + every);

    // startTime == null -- don't reschedule.
    if (startTime == null)
      return null;

    Calendar c3 = (Calendar) c.clone();
    c3.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
    c3.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
    c3.set(Calendar.SECOND, startTime.get(Calendar.SECOND));
    c3.set(Calendar.MILLISECOND, startTime.get(Calendar.MILLISECOND));

    // Continuing the example with a start of 09:00, cur 16:45 gives 09:00 on the next day.
    c3.add(Calendar.DATE, 1);

    return c3.getTime();
  }

  /**
   * 0 means the last day of the month. The result is the first target day after cur, at the start
   * time or at midnight: this month's if that is still ahead, otherwise next month's.
   */
  static final Date nextTimeDayOfMonth(Date cur, int targetDayOfMonth, Calendar startTime)
  {
    if (targetDayOfMonth == -1)
      throw new IllegalArgumentException();

    Calendar c = new GregorianCalendar();
    c.setTime(cur);

    // If targetDayOfMonth == 0, then last day of month.
    int target = targetDayOfMonth;

    Calendar c2 = (Calendar) c.clone();

    // If startTime == null use midnight.
    if (startTime == null)
    {
      c2.set(Calendar.HOUR_OF_DAY, 0);
      c2.set(Calendar.MINUTE, 0);
      c2.set(Calendar.SECOND, 0);
      c2.set(Calendar.MILLISECOND, 0);
    }
    else
    {
      c2.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
      c2.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
      c2.set(Calendar.SECOND, startTime.get(Calendar.SECOND));
      c2.set(Calendar.MILLISECOND, startTime.get(Calendar.MILLISECOND));
    }

    c2.set(Calendar.DATE, (target == 0) ? c2.getActualMaximum(Calendar.DAY_OF_MONTH) : target);

    // Once this month's day has passed, the month moves first and the day is set afterwards, so 0
    // gives the last day of the month reached.
    if (!c2.getTime().after(cur))
    {
      // Calendar.add pins the day to the new month's length. With cur on January 31 at 10:00,
      // target 0 and start 09:00, this gives February 28 or 29, and the set below keeps the
      // month's last day.
      c2.add(Calendar.MONTH, 1);

      if (target == 0)
        target = c2.getActualMaximum(Calendar.DAY_OF_MONTH);

      // A fixed target such as 15, asked on the 20th, lands on the 15th of next month.
      c2.set(Calendar.DATE, target);
    }

    return c2.getTime();
  }

  /**
   * Repeats within the window on the target day and otherwise jumps to the start time, or
   * midnight, on the next target day. Unlike the one-argument form, it returns cur plus the
   * interval while cur is on the target day and within the end.
   */
  static final Date nextTimeDayOfMonth(Date cur,
                                       int targetDayOfMonth,
                                       Calendar startTime,
                                       Calendar endTime,
                                       long every)
  {
    if (every == -1)
      throw new IllegalArgumentException();

    if (targetDayOfMonth == -1)
      throw new IllegalArgumentException();

    Calendar c = new GregorianCalendar();
    c.setTime(cur);

    // If targetDayOfMonth == 0, then last day of month.
    int target = targetDayOfMonth;
    // 0 is resolved against cur's month here, and resolved again against the next month below.
    if (target == 0)
      target = c.getActualMaximum(Calendar.DAY_OF_MONTH);

    int current = c.get(Calendar.DAY_OF_MONTH);

    Calendar endTimeCal = null;

    if (endTime != null)
    {
      Calendar c2 = (Calendar) c.clone();
      c2.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
      c2.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
      c2.set(Calendar.SECOND, endTime.get(Calendar.SECOND));
      c2.set(Calendar.MILLISECOND, endTime.get(Calendar.MILLISECOND));
      endTimeCal = c2;
    }
    else
    {
      // Without an end time the window closes at the following midnight, so runs continue until
      // the target day ends.
      Calendar c2 = (Calendar) c.clone();
      c2.add(Calendar.DATE, 1);
      c2.set(Calendar.HOUR_OF_DAY, 0);
      c2.set(Calendar.MINUTE, 0);
      c2.set(Calendar.SECOND, 0);
      c2.set(Calendar.MILLISECOND, 0);
      endTimeCal = c2;
    }

    Calendar c3 = (Calendar) c.clone();

    if (startTime == null)
    {
      c3.set(Calendar.HOUR_OF_DAY, 0);
      c3.set(Calendar.MINUTE, 0);
      c3.set(Calendar.SECOND, 0);
      c3.set(Calendar.MILLISECOND, 0);
    }
    else
    {
      c3.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
      c3.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
      c3.set(Calendar.SECOND, startTime.get(Calendar.SECOND));
      c3.set(Calendar.MILLISECOND, startTime.get(Calendar.MILLISECOND));
    }

    // On the target day at 10:00, with a one-hour interval and a 17:00 end, this gives 11:00. At
    // 16:30 the sum 17:30 is past the end, and since current equals target, the code below moves
    // to next month.
    if ((current == target) &&
        ((cur.getTime() + every) <= endTimeCal.getTimeInMillis()))
      return new Date(cur.getTime() + every);

    // An earlier day this month goes to this month's target day at the start time; for example,
    // the 3rd with target 10 gives the 10th.
    if (current < target) // Reschedule for target.
    {
      c3.set(Calendar.DATE, target);

      return c3.getTime();
    }

    // Reached when the target day has passed or its window is used up. The month is added first so
    // that a day-0 target takes the new month's length.
    c3.add(Calendar.MONTH, 1);

    if (targetDayOfMonth == 0)
      target = c3.getActualMaximum(Calendar.DAY_OF_MONTH);

    c3.set(Calendar.DATE, target);

    return c3.getTime();
  }

  // dayOfWeek is Calendar Calendar.DAY_OF_WEEK values (ie: Calendar.MONDAY).
  static final Date nextTimeDayOfWeek(Date cur, int targetDayOfWeek, Calendar startTime)
  {
    if (targetDayOfWeek == -1)
      throw new IllegalArgumentException();

    Calendar c = new GregorianCalendar();
    c.setTime(cur);

    // The time of day is set before the day shift, so the comparison below sees the actual
    // candidate.
    Calendar c2 = (Calendar) c.clone();
    if (startTime == null)
    {
      c2.set(Calendar.HOUR_OF_DAY, 0);
      c2.set(Calendar.MINUTE, 0);
      c2.set(Calendar.SECOND, 0);
      c2.set(Calendar.MILLISECOND, 0);
    }
    else
    {
      c2.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
      c2.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
      c2.set(Calendar.SECOND, startTime.get(Calendar.SECOND));
      c2.set(Calendar.MILLISECOND, startTime.get(Calendar.MILLISECOND));
    }

    // The target weekday on or after cur's date, or a week later if that is not after cur.
    c2.add(Calendar.DATE, (targetDayOfWeek - c2.get(Calendar.DAY_OF_WEEK) + 7) % 7);
    // Example: from cur Wednesday 12:00, target Monday with start 09:00 shifts (2 - 4 + 7) % 7 = 5
    // days to Monday 09:00. Target Wednesday shifts 0 days to 09:00, which is not after 12:00, so
    // it becomes next Wednesday.
    if (!c2.getTime().after(cur))
      c2.add(Calendar.DATE, 7);

    return c2.getTime();
  }

  /**
   * Weekday counterpart of the interval form for days of month: repeats within the window on the
   * target weekday and otherwise moves to the start time on the next one.
   */
  static final Date nextTimeDayOfWeek(Date cur,
                                      int targetDayOfWeek,
                                      Calendar startTime,
                                      Calendar endTime,
                                      long every)
  {
    if (targetDayOfWeek == -1)
      throw new IllegalArgumentException();

    if (every == -1)
      throw new IllegalArgumentException();

    Calendar c = new GregorianCalendar();
    c.setTime(cur);

    int current = c.get(Calendar.DAY_OF_WEEK);

    Calendar endTimeCal = null;

    if (endTime != null)
    {
      Calendar c2 = (Calendar) c.clone();
      c2.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
      c2.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
      c2.set(Calendar.SECOND, endTime.get(Calendar.SECOND));
      c2.set(Calendar.MILLISECOND, endTime.get(Calendar.MILLISECOND));
      endTimeCal = c2;
    }
    else
    {
      // The following midnight ends an open window.
      Calendar c2 = (Calendar) c.clone();
      c2.add(Calendar.DATE, 1);
      c2.set(Calendar.HOUR_OF_DAY, 0);
      c2.set(Calendar.MINUTE, 0);
      c2.set(Calendar.SECOND, 0);
      c2.set(Calendar.MILLISECOND, 0);
      endTimeCal = c2;
    }

    Calendar c3 = (Calendar) c.clone();

    if (startTime == null)
    {
      c3.set(Calendar.HOUR_OF_DAY, 0);
      c3.set(Calendar.MINUTE, 0);
      c3.set(Calendar.SECOND, 0);
      c3.set(Calendar.MILLISECOND, 0);
    }
    else
    {
      c3.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
      c3.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
      c3.set(Calendar.SECOND, startTime.get(Calendar.SECOND));
      c3.set(Calendar.MILLISECOND, startTime.get(Calendar.MILLISECOND));
    }

    // Same-day continuation, bounded by the window end as in the month form.
    if ((current == targetDayOfWeek) &&
        ((cur.getTime() + every) <= endTimeCal.getTimeInMillis()))
      return new Date(cur.getTime() + every);

    if (current < targetDayOfWeek) // Reschedule for target.
    {
      // A later weekday this week: Tuesday (3) with target Friday (6) moves 3 days.
      c3.add(Calendar.DATE, targetDayOfWeek - current);

      return c3.getTime();
    }

    // Otherwise next week's target: Friday (6) with target Tuesday (3) moves 7 - 3 = 4 days, and a
    // used-up window on the target day itself moves 7 days.
    c3.add(Calendar.DATE, 7 - (current - targetDayOfWeek));

    return c3.getTime();
  }



}
