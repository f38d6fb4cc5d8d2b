package t3.utils.tree.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Runs database work for the tree off the UI thread, on daemon threads; failures go to an error
 * callback.
 */
public final class AsyncRunner {

    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * A cached pool starts threads as needed and reuses idle ones; daemon threads do not keep the
     * JVM running on exit.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AsyncRunner-" + COUNT.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private AsyncRunner() {
    }

    /** Runs the task; a failure is logged and handed to the error callback, if any. */
    public static void run(Runnable task, Consumer errorCallback) {
        // The Future is dropped, so the task can be neither awaited nor cancelled; use submit for
        // that.
        submit(task, errorCallback);
    }

    public static Future<?> submit(Runnable task, Consumer errorCallback) {
        return POOL.submit(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Logger.debug(t);
                // A null callback is allowed; the failure is then only logged.
                if (errorCallback != null) {
                    errorCallback.accept(t);
                }
            }
        });
    }
}
