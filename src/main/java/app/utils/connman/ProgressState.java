package app.utils.connman;

/**
 * Whether a {@link ProgressPanel} currently shows an operation.
 */
enum ProgressState {
    /**
     * IDLE when no operation is shown; IN_PROGRESS while one runs.
     */
    IDLE, IN_PROGRESS
}
