package app.utils.connman;

/**
 * Hears the steps of a long operation and may cancel it.
 */
public interface ProgressMonitor {

    void start(String step);

    void step(String step);

    void completeStep();

    /**
     * The runnable to call when the monitored operation is cancelled.
     */
    void setCancelListener(Runnable onCancel);

    void reportError(Exception e);

    /** The operation ended; with success false the errors stay visible. */
    void complete(boolean success);

    void finish();
}
