package t3.utils.docsview;

/**
 * A job that runs on a pool thread and can be asked to stop.
 */
public interface LazyTask extends Runnable {

    /** Asks the job to stop at its next step. */
    default void cancel() {
    }

    /**
     * The job's cancel does nothing, so it always runs to its end.
     */
    static LazyTask of(Runnable runnable) {
        return runnable::run;
    }
}
