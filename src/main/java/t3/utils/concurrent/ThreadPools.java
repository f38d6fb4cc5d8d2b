package t3.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pools: transfers (imports, exports, copies) run a few at a time, other
 * background jobs without bound.
 */
public final class ThreadPools {

    /**
     * At most four transfers run at once; further ones wait in the queue.
     */
    public static final ExecutorService TRANSFER_POOL = Executors.newFixedThreadPool(4, factory("transfer"));
    /**
     * Creates threads as needed and reuses idle ones.
     */
    public static final ExecutorService BACKGROUND_POOL = Executors.newCachedThreadPool(factory("background"));

    private ThreadPools() {
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            // Each pool counts from 1, e.g. "transfer-1", "transfer-2".
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so running jobs stop when the application
            // exits.
            t.setDaemon(true);
            return t;
        };
    }
}
