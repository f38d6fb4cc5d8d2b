package t3.utils.progress;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import t3.utils.docsview.ProgressSink;
import t3.utils.docsview.TaskProgress;

/**
 * One operation in the progress tree. It finishes when all the jobs it tracks and all its child
 * tasks have finished: failed if any failed, cancelled if any was cancelled, else done.
 */
public class ProgressTask implements ProgressSink {

    private final ProgressManager manager;
    private final ProgressTask parent;
    private final String title;
    private final boolean cancellable;
    private final Set<ProgressOption> options;
    private final List<ProgressTask> children = new CopyOnWriteArrayList<>();
    private final List<TaskProgress> tracked = new CopyOnWriteArrayList<>();
    private final List<Runnable> cancellers = new CopyOnWriteArrayList<>();
    private final List<Function<String, Void>> successCallbacks = new CopyOnWriteArrayList<>();
    private final List<Consumer<Throwable>> failureCallbacks = new CopyOnWriteArrayList<>();
    private final TaskProgress state = new TaskProgress();
    private volatile String description;
    private volatile boolean started;
    private volatile Path path;

    ProgressTask(ProgressManager manager, ProgressTask parent, String title, String description, boolean cancellable, Set<ProgressOption> options) {
        this.manager = manager;
        this.parent = parent;
        this.title = title;
        this.description = description;
        this.cancellable = cancellable;
        this.options = options;
    }

    void addChild(ProgressTask child) {
        children.add(child);
    }

    public void start() {
        started = true;
        manager.fire(this);
    }

    public void addSuccessCallback(Function<String, Void> callback) {
        successCallbacks.add(callback);
    }

    public void addFailureCallback(Consumer<Throwable> callback) {
        failureCallbacks.add(callback);
    }

    @Override
    public void track(TaskProgress progress) {
        started = true;
        if (tracked.contains(progress)) {
            return;
        }
        tracked.add(progress);
        progress.addListener(p -> {
            if (p.isFinished()) {
                evaluate();
            } else {
                manager.fire(this);
            }
        });
    }

    @Override
    public void onCancel(Runnable canceller) {
        cancellers.add(canceller);
    }

    public void cancel() {
        if (isFinished()) {
            return;
        }
        cancellers.forEach(Runnable::run);
        children.forEach(ProgressTask::cancel);
        complete(TaskProgress.Status.CANCELLED, "Cancelled", null);
    }

    public void fail(String message, Throwable error) {
        complete(TaskProgress.Status.FAILED, message, error);
    }

    /** Finishes the task once every tracked job and child task has finished. */
    private void evaluate() {
        if (isFinished() || !tracked.stream().allMatch(TaskProgress::isFinished) || !children.stream().allMatch(ProgressTask::isFinished)) {
            manager.fire(this);
            return;
        }
        for (TaskProgress p : tracked) {
            if (p.getStatus() == TaskProgress.Status.FAILED) {
                fail(p.getMessage(), p.getError());
                return;
            }
        }
        for (ProgressTask c : children) {
            if (c.getStatus() == TaskProgress.Status.FAILED) {
                fail(c.getDescription(), c.state.getError());
                return;
            }
        }
        boolean cancelled = tracked.stream().anyMatch(p -> p.getStatus() == TaskProgress.Status.CANCELLED)
                || children.stream().anyMatch(c -> c.getStatus() == TaskProgress.Status.CANCELLED);
        String message = tracked.isEmpty() ? description : tracked.get(tracked.size() - 1).getMessage();
        complete(cancelled ? TaskProgress.Status.CANCELLED : TaskProgress.Status.DONE, message, null);
    }

    private void complete(TaskProgress.Status status, String message, Throwable error) {
        synchronized (this) {
            if (isFinished()) {
                return;
            }
            if (status != TaskProgress.Status.DONE || !options.contains(ProgressOption.NO_DONE_MESSAGE_IN_DESCRIPTION)) {
                description = message;
            }
            state.finish(status, message, error);
        }
        if (status == TaskProgress.Status.FAILED) {
            Logger.warn(error, "{0} failed: {1}", title, message);
            failureCallbacks.forEach(c -> c.accept(error != null ? error : new Exception(message)));
        } else if (status == TaskProgress.Status.DONE) {
            successCallbacks.forEach(c -> c.apply(message));
        }
        manager.fire(this);
        if (parent != null) {
            parent.evaluate();
        }
    }

    public boolean isFinished() {
        return state.isFinished();
    }

    public TaskProgress.Status getStatus() {
        return state.getStatus();
    }

    /** Share done between 0 and 1, or -1 when unknown. */
    public double getProgress() {
        if (options.contains(ProgressOption.INDETERMINATE_PROGRESS)) {
            return isFinished() ? 1d : -1d;
        }
        if (options.contains(ProgressOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)) {
            return children.isEmpty() ? -1d : (double) children.stream().filter(ProgressTask::isFinished).count() / children.size();
        }
        long done = tracked.stream().mapToLong(TaskProgress::getDone).sum();
        long total = tracked.stream().mapToLong(TaskProgress::getTotal).sum();
        return total > 0 ? Math.min(1d, (double) done / total) : (isFinished() ? 1d : -1d);
    }

    /** The title, with the progress added where the options ask for it. */
    public String getTitle() {
        double p = getProgress();
        if (!options.contains(ProgressOption.PROGRESS_IN_TITLE) || p < 0) {
            return title;
        }
        return title + " " + Math.round(p * 100) + "%";
    }

    public String getDescription() {
        double p = getProgress();
        if (isFinished() || p < 0 || options.contains(ProgressOption.PROGRESS_IN_TITLE)) {
            return description;
        }
        String percent = Math.round(p * 100) + "%";
        if (options.contains(ProgressOption.SHOW_PROGRESS_PERCENTAGE_ONLY) || tracked.isEmpty()) {
            return options.contains(ProgressOption.ADD_PROGRESS_AT_END) ? description + " " + percent : percent + " " + description;
        }
        String counts = tracked.stream().mapToLong(TaskProgress::getDone).sum() + " documents";
        return options.contains(ProgressOption.ADD_PROGRESS_AT_END) ? description + " (" + counts + ", " + percent + ")" : percent + " " + description + " (" + counts + ")";
    }

    public void setDescription(String description) {
        this.description = description;
        manager.fire(this);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public List<ProgressTask> getChildren() {
        return children;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
