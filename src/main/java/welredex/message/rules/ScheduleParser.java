package welredex.message.rules;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Parses the schedule of a rule (the key of a rules-file line). Keywords ignore case; dates and
 * times are read with the configured formats, bare or in single quotes.
 * <pre>
 * schedule := AUTO | NEVER | elements { OR elements }
 * elements := element { element }
 * element  := EVERY integer (HOURS | MINUTES | SECONDS)
 *           | ON weekday {, weekday}            (sunday .. saturday, or sun .. sat)
 *           | ON day {, day}                    (1 .. 31, or LAST)
 *           | START TIME time | START DATE date
 *           | BETWEEN time AND time
 * </pre>
 * An empty schedule parses to null, which means automatic like AUTO.
 */
public class ScheduleParser extends Parser {
    private DateFormat dateFormat;
    private DateFormat timeFormat;

    /** Create schedule parser with SimpleDateFormat patterns for dates and times. */
    public ScheduleParser(String dateFormat, String timeFormat) {
        this.dateFormat = new SimpleDateFormat(dateFormat);
        this.timeFormat = new SimpleDateFormat(timeFormat);
    }

    protected Scanner createScanner() {
        return new Scanner();
    }

    public Node parse(String s) throws ParserException {
        return defaultParse(s);
    }

    /** Parse a schedule; null when it is empty. */
    public ScheduleNode parseSchedule(String s) throws ParserException {
        return (ScheduleNode) parse(s);
    }

    protected Node parseExpression() throws ParserException {
        if (isKeyword(peekToken(), "auto")) {
            nextToken();
            return new ScheduleNode.Always();
        }
        if (isKeyword(peekToken(), "never")) {
            nextToken();
            return new ScheduleNode.Never();
        }
        ScheduleNode.ScheduleElements first = parseElements();
        if (!isKeyword(peekToken(), "or"))
            return first;
        ScheduleNode.Schedules scheds = new ScheduleNode.Schedules();
        scheds.scheds.add(first);
        while (isKeyword(peekToken(), "or")) {
            nextToken();
            scheds.scheds.add(parseElements());
        }
        return scheds;
    }

    private ScheduleNode.ScheduleElements parseElements() throws ParserException {
        ScheduleNode.ScheduleElements elements = new ScheduleNode.ScheduleElements();
        do {
            elements.els.add(parseElement());
        } while (peekToken().id != EOI && !isKeyword(peekToken(), "or"));
        return elements;
    }

    private ScheduleNode.SingleSchedule parseElement() throws ParserException {
        Scanner.Token t = nextToken();
        if (isKeyword(t, "every")) {
            long interval = matchInteger();
            String unit = matchToken(IDENTIFIER).value.toLowerCase();
            ScheduleNode.Every every;
            if (unit.equals("hours") || unit.equals("hour"))
                every = new ScheduleNode.EveryHours();
            else if (unit.equals("minutes") || unit.equals("minute"))
                every = new ScheduleNode.EveryMinutes();
            else if (unit.equals("seconds") || unit.equals("second"))
                every = new ScheduleNode.EverySeconds();
            else
                throw new ParserException("Unexpected token " + unit);
            every.interval = interval;
            return every;
        }
        if (isKeyword(t, "on"))
            return parseDays();
        if (isKeyword(t, "start")) {
            if (isKeyword(peekToken(), "time")) {
                nextToken();
                ScheduleNode.StartingTime st = new ScheduleNode.StartingTime();
                st.time = matchDate(timeFormat);
                return st;
            }
            if (!isKeyword(nextToken(), "date"))
                throw new ParserException("Expected time or date");
            ScheduleNode.StartingDate sd = new ScheduleNode.StartingDate();
            sd.date = matchDate(dateFormat);
            return sd;
        }
        if (isKeyword(t, "between")) {
            ScheduleNode.Between between = new ScheduleNode.Between();
            between.startTime = matchDate(timeFormat);
            if (!isKeyword(nextToken(), "and"))
                throw new ParserException("Expected and");
            between.endTime = matchDate(timeFormat);
            return between;
        }
        if (t.id == EOI)
            unexpectedEOI();
        unexpected(t);
        return null;
    }

    /** Days after "on": all week day names, or all days of the month. */
    private ScheduleNode.On parseDays() throws ParserException {
        Vector days = new Vector();
        boolean weekDays = peekToken().id == IDENTIFIER && !isKeyword(peekToken(), "last");
        do {
            if (days.size() > 0)
                nextToken();
            Scanner.Token t = nextToken();
            int day = -1;
            if (weekDays) {
                String[] names = new DateFormatSymbols(Locale.ENGLISH).getWeekdays();
                String[] shortNames = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
                for (int i = 1; i < names.length; i++)
                    if (t.value.equalsIgnoreCase(names[i]) || t.value.equalsIgnoreCase(shortNames[i]))
                        day = i;
            } else if (t.id == INTEGER) {
                day = Integer.parseInt(t.value);
            } else if (isKeyword(t, "last")) {
                day = 0;
            }
            if (day == -1)
                unexpected(t);
            days.add(new Integer(day));
        } while (peekToken().id == COMMA);
        ScheduleNode.On on = weekDays ? (ScheduleNode.On) new ScheduleNode.OnDaysOfWeek()
                                      : new ScheduleNode.OnDaysOfMonth();
        on.dateValues = new int[days.size()];
        for (int i = 0; i < on.dateValues.length; i++)
            on.dateValues[i] = ((Integer) days.get(i)).intValue();
        return on;
    }

    /** A date or time in the given format. */
    private Date matchDate(DateFormat format) throws ParserException {
        Scanner.Token t = nextToken();
        if (t.id != INTEGER && t.id != LITERAL && t.id != STRING)
            unexpected(t);
        try {
            return format.parse(t.value);
        } catch (ParseException e) {
            throw new ParserException("Invalid date or time " + t.value);
        }
    }
}
