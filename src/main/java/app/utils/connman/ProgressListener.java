package app.utils.connman;

/**
 * Told when the user cancels the operation a {@link ProgressPanel} shows.
 */
@FunctionalInterface
public interface ProgressListener {

    /**
     * Called when the user asks to cancel the operation the panel shows.
     */
    void cancelled();
}
