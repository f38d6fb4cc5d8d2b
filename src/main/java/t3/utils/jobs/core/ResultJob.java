package t3.utils.jobs.core;

/**
 * The part of a job that runs on the UI thread after its WorkJob, told of the error the work
 * failed with, if any.
 */
public abstract class ResultJob implements Runnable {
    /**
     * Volatile so that an error set on one thread is seen by run on another.
     */
    private volatile Throwable error;

    public void setError(Throwable error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }
}
