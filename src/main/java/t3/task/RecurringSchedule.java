/*
 * Describes a schedule that fires at a fixed hour and minute on days chosen by two comma-separated
 * patterns, one of month days and one of weekdays. A day qualifies when either pattern matches it.
 * Each pattern is kept as its raw text, which the saved map, equality and hashing also use.
 * getDetails marks the frequency as daily when every month day is selected.
 */
package t3.task;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Schedule that runs a task at one time of day on the listed month days ("*" for every day) or
 * weekdays (1 = Monday to 7 = Sunday); saved as type "recurring".
 */
public class RecurringSchedule extends Schedule
{
    /**
     * One comma-separated pattern: "*" matches every value, an empty pattern none.
     */
    public static final class Pattern
    {
        private final String value;

        Pattern( String value )
        {
            // A null pattern is stored as empty, so it matches no value rather than failing later.
            this.value = value == null ? "" : value;
        }

        public String getValue()
        {
            return value;
        }

        boolean matches( int number )
        {
            // Each number is compared with the listed entries as decimal text, so "1,15" matches 1
            // and 15.
            return value.equals( "*" ) || values().contains( String.valueOf( number ) );
        }

        List<String> values()
        {
            return value.isEmpty() ? new ArrayList<>() : Arrays.asList( value.split( "," ) );
        }
    }

    private final Pattern monthDays;
    private final Pattern weekdays;
    private final Pattern hour;
    private final Pattern minute;

    public RecurringSchedule( ZoneId zone, String monthDays, String weekdays, String hour, String minute )
    {
        super( zone );
        this.monthDays = new Pattern( monthDays );
        this.weekdays = new Pattern( weekdays );
        this.hour = new Pattern( hour );
        this.minute = new Pattern( minute );
    }

    RecurringSchedule( ZoneId zone, Map m )
    {
        this( zone, (String) m.get( "monthDays" ), (String) m.get( "weekdays" ), (String) m.get( "hour" ),
                (String) m.get( "minute" ) );
    }

    public Pattern getMonthDays()
    {
        return monthDays;
    }

    public Pattern getWeekdays()
    {
        return weekdays;
    }

    public Pattern getHour()
    {
        return hour;
    }

    public Pattern getMinute()
    {
        return minute;
    }

    @Override
    public Map getDetails()
    {
        // Starts from the saved map, so the details also carry the raw patterns.
        Map m = toMap();
        m.put( "frequency", (monthDays.getValue().equals( "*" ) ? ScheduleFrequency.DAILY : ScheduleFrequency.RECURRING)
                .getDisplayValue() );
        return m;
    }

    @Override
    public String getDisplayText()
    {
        return "Every " + getSummary() + " (" + getZoneAbbreviation() + ")";
    }

    /**
     * For example "day at 07:05", "Monday, Friday at 07:05" or "1st, 15th day of the month and
     * Sunday at 07:05"; empty when no day is selected.
     */
    @Override
    public String getSummary()
    {
        List<String> parts = new ArrayList<>();
        if ( monthDays.getValue().equals( "*" ) )
        {
            parts.add( "day" );
        }
        else if ( !monthDays.values().isEmpty() )
        {
            // Listed month days become ordinals, so "1,15" reads "1st, 15th day of the month".
            parts.add( monthDays.values().stream().map( RecurringSchedule::ordinal ).collect( Collectors.joining( ", " ) )
                    + " day of the month" );
        }
        if ( !weekdays.values().isEmpty() )
        {
            // Weekday numbers map to English names through DayOfWeek, so 1 is Monday and 7 is
            // Sunday; any other number makes DayOfWeek.of throw.
            parts.add( weekdays.values().stream()
                    .map( d -> DayOfWeek.of( Integer.parseInt( d ) ).getDisplayName( TextStyle.FULL, Locale.ENGLISH ) )
                    .collect( Collectors.joining( ", " ) ) );
        }
        if ( parts.isEmpty() )
        {
            return "";
        }
        // Hour and minute are printed as stored, so they show padding only if the pattern text has
        // it.
        return String.join( " and ", parts ) + " at " + hour.getValue() + ":" + minute.getValue();
    }

    private static String ordinal( String day )
    {
        int n = Integer.parseInt( day );
        // A tens digit of 1 forces "th", so 11, 12, 13 and 112 take "th", while 21, 22 and 23
        // become 21st, 22nd and 23rd.
        String suffix = n % 100 / 10 == 1 ? "th" : n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th";
        return n + suffix;
    }

    @Override
    protected boolean matchesDateTime( ZonedDateTime dateTime )
    {
        // Hour and minute must both equal the checked time, and the day passes when either its
        // month day or its weekday is listed. For example, month days "1" with weekdays "7" fire
        // on the 1st and on every Sunday.
        return Integer.parseInt( hour.getValue() ) == dateTime.getHour()
                && Integer.parseInt( minute.getValue() ) == dateTime.getMinute()
                && ( monthDays.matches( dateTime.getDayOfMonth() ) || weekdays.matches( dateTime.getDayOfWeek().getValue() ) );
    }

    @Override
    public Map toMap()
    {
        Map m = super.toMap();
        m.put( "type", "recurring" );
        m.put( "monthDays", monthDays.getValue() );
        m.put( "weekdays", weekdays.getValue() );
        m.put( "hour", hour.getValue() );
        m.put( "minute", minute.getValue() );
        return m;
    }

    @Override
    public boolean equals( Object o )
    {
        // After super.equals, two schedules are equal when their saved maps match, so equal
        // patterns must be spelled the same way.
        return super.equals( o ) && toMap().equals( ((RecurringSchedule) o).toMap() );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( super.hashCode(), monthDays.getValue(), weekdays.getValue(), hour.getValue(), minute.getValue() );
    }

    @Override
    public String toString()
    {
        return getDisplayText();
    }
}
