package t3.task;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

public abstract class Schedule
{
    private ZoneId zone;

    public Schedule(
        ZoneId zone )
    {
        this.zone = zone;
    }

    /**
     * Returns details as a map of parameters and values.
     */
    public abstract Map getDetails();

    /**
     * Returns a short abbreviation for the zone at the current instant, e.g.,
     * "PST" means "Pacific Standard Time".
     */
    public String getZoneAbbreviation()
    {
        final Instant now = Instant.now();
        final ZonedDateTime zdt = now.atZone( this.zone );
        // The abbreviation is taken at the current instant, so it follows the daylight saving
        // state of now rather than of the formatted time.
        return zdt.format( DateTimeFormatter.ofPattern( "z" ) );
    }

    public ZoneId getZone()
    {
        return this.zone;
    }

    public void setZone( String zone )
    {
        this.zone = ZoneId.of( zone );
    }

    /**
     * Returns readable text, including time zone info.
     */
    public abstract String getDisplayText();

    /**
     * Returns readable summary text, excluding time zone info.
     */
    public abstract String getSummary();

    /**
     * Formats a date for a locale, e.g., "Apr 05, 2018".
     */
    public String formatDate( Instant instant )
    {
        return DateTimeFormatter.ofLocalizedDate( FormatStyle.MEDIUM )
            .withZone( this.zone )
            .format( instant );
    }

    /**
     * Formats a time of day for a locale, e.g., "6:00 PM (CEST)".
     * Note: the zone abbreviation from {@link #getZoneAbbreviation()}
     * reflects the current instant, not the formatted one, so it may differ
     * because of Daylight Saving Time.
     */
    public String formatTime( Instant instant )
    {
        final String time = DateTimeFormatter.ofLocalizedTime( FormatStyle.SHORT )
            .withZone( this.zone )
            .format( instant );

        return time + " (" + getZoneAbbreviation() + ")";
    }

    public final boolean matches( Instant instant )
    {
        // Matching uses the wall-clock time in the schedule's own zone, not UTC.
        ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant( instant, this.zone );
        return matchesDateTime( zonedDateTime );
    }

    protected abstract boolean matchesDateTime( ZonedDateTime dateTime );

    public Map toMap()
    {
        Map m = new HashMap();
        m.put( "timeZone", this.zone.getId() );

        return m;
    }

    public static Schedule fromMap( Map m )
    {
        String type = (String) m.get( "type" );
        // A missing "timeZone" falls back to the system zone. A zone id that cannot be parsed
        // throws here, outside the try block.
        ZoneId zone = ZoneId.of( (String) m.getOrDefault( "timeZone", ZoneId.systemDefault().getId() ) );

        try
        {
            if ( "singular".equals( type ) )
            {
                return new OnceSchedule( zone, m );
            }
            else if ( "recurring".equals( type ) )
            {
                return new RecurringSchedule( zone, m );
            }
        }
        catch ( Exception e )
        {
            Logger.error( e );
        }

        // An unknown or missing "type", or a failure while building the schedule, gives null.
        return null;
    }

    public Schedule copy()
    {
        return fromMap( toMap() );
    }

    @Override
    public boolean equals(Object o)
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        Schedule schedule = (Schedule) o;

        // The base class compares only the zone; subclasses are expected to add their own fields.
        return this.zone.equals( schedule.zone );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( this.zone );
    }

    public static void registerXStreamAliases( XStream xStream )
    {
        xStream.aliasType( "TaskSchedule", Schedule.class );
        xStream.registerConverter( new ScheduleConverter( xStream.getMapper() ) );
    }
}
