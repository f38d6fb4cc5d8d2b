package t3.utils.docsview;

import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

import mongo.utils.QueryResult;

/**
 * Runs a query in the background and hands its result, or its error, to the UI thread; either way
 * the finish callback runs last.
 */
public class DocumentsTask {

    private final Callable<QueryResult> work;
    private final Consumer<QueryResult> onResult;
    private final BiConsumer<String, Throwable> onError;
    private final Runnable onFinished;
    private volatile Thread thread;

    public DocumentsTask(Callable<QueryResult> work, Consumer<QueryResult> onResult, BiConsumer<String, Throwable> onError,
                         Runnable onFinished) {
        this.work = work;
        this.onResult = onResult;
        this.onError = onError;
        this.onFinished = onFinished;
    }

    public void start() {
        // Must be called on the UI thread, which is the one that receives the callbacks.
        Display display = Display.getCurrent();
        thread = new Thread(() -> {
            // Cancel interrupts this thread, and each callback checks that flag when it runs on
            // the UI thread.
            Thread self = Thread.currentThread();
            try {
                QueryResult result = work.call();
                display.asyncExec(() -> {
                    if (!self.isInterrupted()) {
                        onResult.accept(result);
                    }
                });
            } catch (Exception e) {
                display.asyncExec(() -> {
                    if (!self.isInterrupted()) {
                        onError.accept(e.getMessage(), e);
                    }
                });
            } finally {
                // Posted after the result or error, so the finish callback runs last and runs even
                // after a cancel.
                display.asyncExec(onFinished);
            }
        }, "DocumentsTask");
        // A running query does not keep the application alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops waiting for the result; the query itself ends on its own. */
    public void cancel() {
        // The field is read once, so the null check and the interrupt apply to the same thread.
        Thread running = thread;
        if (running != null) {
            running.interrupt();
        }
    }
}
