package t3.utils.jobs.core;

/**
 * The part of a job that runs off the UI thread; its ResultJob then runs on the UI thread.
 */
public abstract class WorkJob {
    /**
     * Runs off the UI thread, so it must not touch widgets directly.
     */
    public abstract void doWork() throws Exception;
}
