/*
 * Describes a schedule that fires once, at one minute of a local date-time in the schedule's zone.
 * The saved map stores the date and time as separate integer fields under type "singular", and the
 * map constructor reads them back. getDetails instead gives the ISO date-time text and the zone id
 * for display. Matching compares the local minute of a checked moment with the stored date-time.
 */
package t3.task;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Schedule that runs a task once, at one minute of one day in its zone; saved as type "singular".
 */
public class OnceSchedule extends Schedule
{
    private final LocalDateTime dateTime;

    public OnceSchedule( ZoneId zone, int year, int month, int day, int hour, int minute )
    {
        super( zone );
        // LocalDateTime.of throws DateTimeException for an impossible value, such as month 13 or
        // day 31 of a 30-day month.
        this.dateTime = LocalDateTime.of( year, month, day, hour, minute );
    }

    OnceSchedule( ZoneId zone, Map m )
    {
        // Each field must be stored as an Integer, as toMap writes them, or the cast fails.
        this( zone, (int) m.get( "year" ), (int) m.get( "month" ), (int) m.get( "day" ),
                (int) m.get( "hour" ), (int) m.get( "minute" ) );
    }

    public LocalDateTime getDateTime()
    {
        return dateTime;
    }

    public int getYear()
    {
        return dateTime.getYear();
    }

    public int getMonth()
    {
        return dateTime.getMonthValue();
    }

    public int getDay()
    {
        return dateTime.getDayOfMonth();
    }

    public int getHour()
    {
        return dateTime.getHour();
    }

    public int getMinute()
    {
        return dateTime.getMinute();
    }

    @Override
    public Map getDetails()
    {
        Map m = new HashMap();
        m.put( "frequency", ScheduleFrequency.ONCE.getDisplayValue() );
        m.put( "dateTime", dateTime.toString() );
        m.put( "timeZone", getZone().getId() );
        return m;
    }

    @Override
    public String getDisplayText()
    {
        return "Once on " + getSummary() + " (" + getZoneAbbreviation() + ")";
    }

    @Override
    public String getSummary()
    {
        ZonedDateTime zoned = dateTime.atZone( getZone() );
        // Hour and minute are zero-padded, so 7 and 5 appear as 07:05.
        return String.format( "%s at %02d:%02d", formatDate( zoned.toInstant() ), getHour(), getMinute() );
    }

    @Override
    protected boolean matchesDateTime( ZonedDateTime zonedDateTime )
    {
        // Seconds and nanoseconds are dropped first, so a check at 07:05:42 matches a schedule at
        // 07:05 on that day.
        return zonedDateTime.toLocalDateTime().withSecond( 0 ).withNano( 0 ).equals( dateTime );
    }

    @Override
    public Map toMap()
    {
        Map m = super.toMap();
        m.put( "type", "singular" );
        m.put( "year", getYear() );
        m.put( "month", getMonth() );
        m.put( "day", getDay() );
        m.put( "hour", getHour() );
        m.put( "minute", getMinute() );
        return m;
    }

    @Override
    public boolean equals( Object o )
    {
        return super.equals( o ) && dateTime.equals( ((OnceSchedule) o).dateTime );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( super.hashCode(), dateTime );
    }

    @Override
    public String toString()
    {
        return getDisplayText();
    }
}
