/*
 * Waits, on a background-pool thread, for a future to finish and reports the result to one or more
 * progress objects. A normal return gives DONE. A cancelled job or an interrupted wait gives
 * CANCELLED. An exception thrown by the job gives FAILED with its cause. watch wraps a single
 * progress in a list and hands it to watchAll.
 */
package t3.utils.concurrent;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import t3.utils.docsview.LazyTask;
import t3.utils.docsview.TaskProgress;

/**
 * Waits for a submitted job and records its outcome in its progress, unless the job already did.
 */
public final class TaskWatcher {

    private TaskWatcher() {
    }

    public static void watch(TaskProgress progress, Future<?> future, LazyTask task) {
        watchAll(List.of(progress), future, task);
    }

    public static void watchAll(List<TaskProgress> progresses, Future<?> future, LazyTask task) {
        // The wait runs on the background pool, so the caller returns at once.
        ThreadPools.BACKGROUND_POOL.submit(() -> {
            TaskProgress.Status status = TaskProgress.Status.DONE;
            Throwable error = null;
            try {
                future.get();
            } catch (CancellationException e) {
                status = TaskProgress.Status.CANCELLED;
            } catch (InterruptedException e) {
                // An interrupted wait also asks the task itself to cancel, so the job is stopped
                // along with the wait.
                task.cancel();
                status = TaskProgress.Status.CANCELLED;
            } catch (ExecutionException e) {
                status = TaskProgress.Status.FAILED;
                error = e.getCause();
            }
            for (TaskProgress progress : progresses) {
                // With no error the message is null; for a real error whose message is null,
                // String.valueOf gives the text "null".
                progress.finish(status, error == null ? null : String.valueOf(error.getMessage()), error);
            }
        });
    }
}
