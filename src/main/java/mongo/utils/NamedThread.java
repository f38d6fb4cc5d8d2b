package mongo.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A daemon thread with a name, so that it shows up readably in logs and thread dumps.
 */
public class NamedThread extends Thread {

    public NamedThread(Runnable task, String name) {
        super(task, name);
        // Daemon threads do not keep the JVM running at exit.
        setDaemon(true);
    }

    /**
     * A factory whose threads are named after the given name and numbered.
     */
    public static ThreadFactory factory(String name) {
        // One counter per factory, so each factory numbers its threads from 1: name-1, name-2.
        AtomicInteger counter = new AtomicInteger();
        return task -> new NamedThread(task, name + "-" + counter.incrementAndGet());
    }

    /**
     * Same as factory.
     */
    public static ThreadFactory newFactory(String name) {
        return factory(name);
    }
}
