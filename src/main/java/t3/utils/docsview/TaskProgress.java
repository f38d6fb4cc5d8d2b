package t3.utils.docsview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Progress of one background job: documents done out of an expected total, a message, and the
 * final outcome. Listeners hear of every change.
 */
public class TaskProgress {

    public enum Status { RUNNING, DONE, FAILED, CANCELLED }

    private final List<Consumer<TaskProgress>> listeners = new CopyOnWriteArrayList<>();
    private volatile Status status = Status.RUNNING;
    private volatile long done;
    /**
     * -1 means the total is not known yet.
     */
    private volatile long total = -1;
    private volatile String message = "";
    private volatile Throwable error;

    public void addListener(Consumer<TaskProgress> listener) {
        listeners.add(listener);
        // A listener added late still hears of an outcome that is already known.
        if (isFinished()) {
            listener.accept(this);
        }
    }

    public void update(long done, long total, String message) {
        this.done = done;
        this.total = total;
        // A null message keeps the previous one.
        if (message != null) {
            this.message = message;
        }
        // Listeners run on the thread that reports the progress.
        fire();
    }

    /** The first outcome wins; later calls are ignored. */
    public void finish(Status outcome, String message, Throwable error) {
        // The lock lets only one of two concurrent finishing threads set the outcome.
        synchronized (this) {
            if (isFinished()) {
                return;
            }
            this.status = outcome;
            this.error = error;
            if (message != null) {
                this.message = message;
            }
        }
        // Listeners are called outside the lock.
        fire();
    }

    private void fire() {
        listeners.forEach(l -> l.accept(this));
    }

    public boolean isFinished() {
        return status != Status.RUNNING;
    }

    public Status getStatus() {
        return status;
    }

    public long getDone() {
        return done;
    }

    public long getTotal() {
        return total;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getError() {
        return error;
    }
}
