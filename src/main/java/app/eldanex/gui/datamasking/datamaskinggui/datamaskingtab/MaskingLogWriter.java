/*
 * Helper that captures the MessageLog output of a single Runnable and appends it to a shared
 * BufferedWriter. Capture starts before the step and stops in finally, so it ends even when the
 * step throws. Writing is synchronized on the writer, so threads that share one writer each write
 * a step's lines as one block.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Runs a masking step and writes the messages it logged to a unit's log file, one line each. A
 * step that fails is written as an error and does not stop the run.
 */
final class MaskingLogWriter
{
    private MaskingLogWriter()
    {
    }

    static void writeLogged( BufferedWriter writer, Runnable step, boolean flush )
    {
        List<LogMessage> messages = MessageLog.startCapture();
        String error = null;
        try
        {
            step.run();
        }
        catch ( RuntimeException e )
        {
            // Only RuntimeException is caught; an Error still propagates after capture stops.
            error = "ERROR " + e;
        }
        finally
        {
            MessageLog.stopCapture();
        }
        synchronized ( writer )
        {
            try
            {
                for ( LogMessage message : messages )
                {
                    writer.write( line( message ) );
                    writer.newLine();
                }
                if ( error != null )
                {
                    writer.write( error );
                    writer.newLine();
                }
                if ( flush )
                {
                    writer.flush();
                }
            }
            catch ( IOException e )
            {
                // An I/O failure is logged and dropped, and this step's lines may be only partly
                // written.
                Logger.warn( e, "Failed to write the data masking log" );
            }
        }
    }

    /**
     * Prefixes the id according to the message type; for example, a field message "Excluded field"
     * with id a.b becomes "[field a.b] Excluded field".
     */
    static String line( LogMessage message )
    {
        switch ( message.getType() )
        {
            case LOG_WITH_DOC_ID:
                return "[document " + message.getId() + "] " + message.getMessage();
            case LOG_WITH_FIELD_ID:
                return "[field " + message.getId() + "] " + message.getMessage();
            default:
                return message.getMessage();
        }
    }
}
