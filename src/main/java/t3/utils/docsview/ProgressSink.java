package t3.utils.docsview;

/**
 * Something that shows the progress of background jobs and can cancel them.
 */
public interface ProgressSink {

    /** Follows the job's progress until it finishes. */
    void track(TaskProgress progress);

    /** Called for every job started under this sink, so cancelling the sink stops it. */
    void onCancel(Runnable canceller);
}
