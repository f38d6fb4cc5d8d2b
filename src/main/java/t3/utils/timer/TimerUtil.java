package t3.utils.timer;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Formatting of scheduler ticks for the log.
 */
public final class TimerUtil
{
    /**
     * A fixed UTC zone so ticks read the same whatever the machine's zone; seconds are dropped.
     */
    private static final DateTimeFormatter TICK_FORMAT = DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm" ).withZone( ZoneOffset.UTC );

    private TimerUtil()
    {
    }

    /**
     * A tick as its UTC minute, e.g. "2024-03-01 14:05".
     */
    public static String formatTick( Instant tick )
    {
        return TICK_FORMAT.format( tick );
    }
}
