package t3.utils.docsview;

import java.util.concurrent.Future;

/**
 * Binds a submitted job to the sink that shows it, so cancelling the sink stops the job.
 */
public final class TaskRegistry {

    private TaskRegistry() {
    }

    public static void register(ProgressSink sink, LazyTask task, Future<?> future, TaskProgress progress) {
        sink.onCancel(() -> {
            task.cancel();
            future.cancel(true);
            // Has no effect when the job has already finished, because the first outcome wins.
            progress.finish(TaskProgress.Status.CANCELLED, "Cancelled", null);
        });
    }
}
