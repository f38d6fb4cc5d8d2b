package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Collects the masking messages of the current thread while a {@link MaskingLogWriter} captures
 * them; outside a capture they go to the application log.
 */
public final class MessageLog
{
    /**
     * Each thread has its own list, which is null while that thread is not capturing.
     */
    private static final ThreadLocal<List<LogMessage>> CAPTURE = new ThreadLocal<>();

    private MessageLog()
    {
    }

    public static void log( LogMessage message )
    {
        List<LogMessage> captured = CAPTURE.get();
        if ( captured != null )
        {
            captured.add( message );
        }
        else
        {
            Logger.debug( "Data masking: {} ({})", message.getMessage(), message.getId() );
        }
    }

    /**
     * This replaces any capture already running on the thread. Pair it with stopCapture so later
     * messages go to the log again.
     */
    static List<LogMessage> startCapture()
    {
        List<LogMessage> captured = new ArrayList<>();
        CAPTURE.set( captured );
        return captured;
    }

    static void stopCapture()
    {
        CAPTURE.remove();
    }
}
