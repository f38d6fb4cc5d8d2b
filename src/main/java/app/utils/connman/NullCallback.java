package app.utils.connman;

import org.pmw.tinylog.Logger;

/**
 * Callback without a display: it only collects the progress log and writes it to the debug log.
 */
public class NullCallback implements ConnectionCallback {

    /**
     * Methods are synchronized because progress may be logged on one thread while getLog reads on
     * another.
     */
    private final StringBuilder log = new StringBuilder();

    @Override
    public synchronized String getLog() {
        return log.toString();
    }

    @Override
    public synchronized void startProgress(String text) {
        log.append(text).append('\n');
        Logger.debug(text);
    }

    @Override
    public synchronized void log(String text, boolean reported, Throwable throwable, boolean error) {
        // Only errors are prefixed and sent to the debug log, together with their throwable.
        log.append(error ? "ERROR: " : "").append(text).append('\n');
        if (error) {
            Logger.debug(throwable, text);
        }
    }

    /**
     * Nothing to close, since there is no display.
     */
    @Override
    public void finishProgress() {
    }
}
