/*
 * Runs a list of jobs in order on the calling thread, each paired with the progress that reports
 * its outcome. After each job, its progress status decides whether the later jobs run or are only
 * marked cancelled. cancel and a sink's cancel request share the current job and the cancelled
 * flag with the running loop, so they work from another thread.
 */
package t3.utils.docsview;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;

/**
 * Runs several jobs one after the other on one thread; a failed or cancelled job stops the rest.
 */
public class MultiTask implements LazyTask {

    private final List<? extends Pair<TaskProgress, ? extends LazyTask>> steps;
    private volatile LazyTask current;
    /**
     * Set by cancel from another thread, or by run when a step ends without DONE; once set, it
     * stays set.
     */
    private volatile boolean cancelled;

    public MultiTask(List<? extends Pair<TaskProgress, ? extends LazyTask>> steps) {
        this.steps = steps;
    }

    @Override
    public void run() {
        for (Pair<TaskProgress, ? extends LazyTask> step : steps) {
            if (cancelled) {
                step.getFirst().finish(TaskProgress.Status.CANCELLED, "Cancelled", null);
                continue;
            }
            current = step.getSecond();
            current.run();
            // Any status other than DONE stops the later jobs, and that includes FAILED, CANCELLED
            // and a progress the job left RUNNING.
            if (step.getFirst().getStatus() != TaskProgress.Status.DONE) {
                cancelled = true;
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Marks every step cancelled; steps that already finished keep their outcome, because
     * TaskProgress.finish ignores later calls.
     */
    public void register(ProgressSink sink, Future<?> future) {
        sink.onCancel(() -> {
            cancel();
            future.cancel(true);
            steps.forEach(s -> s.getFirst().finish(TaskProgress.Status.CANCELLED, "Cancelled", null));
        });
    }
}
