package t3.utils.progress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Keeps the tree of running import, export and copy operations and tells its listeners of every
 * change, so a view can show them.
 */
public class ProgressManager {

    private final List<ProgressTask> roots = new CopyOnWriteArrayList<>();
    private final List<Consumer<ProgressTask>> listeners = new CopyOnWriteArrayList<>();

    public Builder newTask() {
        return new Builder();
    }

    public void addListener(Consumer<ProgressTask> listener) {
        listeners.add(listener);
    }

    public List<ProgressTask> getRoots() {
        return new ArrayList<>(roots);
    }

    /** Removes finished top-level operations from the list. */
    public void clearFinished() {
        roots.removeIf(ProgressTask::isFinished);
        fire(null);
    }

    public void cancel(ProgressTask task) {
        task.cancel();
    }

    void fire(ProgressTask task) {
        listeners.forEach(l -> l.accept(task));
    }

    /** Collects the settings of a new task. */
    public class Builder {
        private ProgressTask parent;
        private String title = "";
        private String description = "";
        private boolean cancellable;
        private final Set<ProgressOption> options = EnumSet.noneOf(ProgressOption.class);
        private final List<Function<String, Void>> onSuccess = new ArrayList<>();
        private final List<Consumer<Throwable>> onFailure = new ArrayList<>();

        public Builder parent(ProgressTask parent) {
            this.parent = parent;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder cancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder options(ProgressOption... options) {
            this.options.addAll(Arrays.asList(options));
            return this;
        }

        public Builder onSuccess(Function<String, Void> callback) {
            onSuccess.add(callback);
            return this;
        }

        public Builder onFailure(Consumer<? super Throwable> callback) {
            onFailure.add(callback::accept);
            return this;
        }

        public ProgressTask build() {
            ProgressTask task = new ProgressTask(ProgressManager.this, parent, title, description, cancellable, options);
            onSuccess.forEach(task::addSuccessCallback);
            onFailure.forEach(task::addFailureCallback);
            if (parent == null) {
                roots.add(task);
            } else {
                parent.addChild(task);
            }
            fire(task);
            return task;
        }
    }
}
