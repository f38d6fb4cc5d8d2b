/*
 * Runs one background cleanup thread per process. start makes a single-threaded scheduler whose
 * task sweeps the system temp folder, and stop shuts it down and clears the field so a later start
 * can make a fresh one. Both are synchronized on the single instance, so a repeated start or stop
 * does nothing.
 */
package t3.utils.lifecycle;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mongo.utils.NamedThread;

/**
 * Deletes the temporary files that earlier runs left behind (such as mongodump query files of a
 * run that crashed), once an hour while the program runs.
 */
public final class ResourceCleaner {
    public static final ResourceCleaner instance = new ResourceCleaner();
    private static final String[] PREFIXES = {"mongodump_query_"};
    private static final Duration MAX_AGE = Duration.ofDays(1);

    private ScheduledExecutorService scheduler;

    private ResourceCleaner() {
    }

    public synchronized void start() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(NamedThread.factory("ResourceCleaner"));
            // The first sweep runs one minute after start, and each later sweep runs 60 minutes
            // after the previous one ends, so sweeps never overlap.
            scheduler.scheduleWithFixedDelay(this::clean, 1, 60, TimeUnit.MINUTES);
        }
    }

    public synchronized void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void clean() {
        File[] files = new File(System.getProperty("java.io.tmpdir")).listFiles();
        // Files modified before this cutoff are more than one day old; at 12:00 the cutoff is
        // 12:00 the day before.
        long oldest = System.currentTimeMillis() - MAX_AGE.toMillis();
        // listFiles gives null when the folder can't be read, and the empty array then skips the
        // sweep.
        for (File file : files == null ? new File[0] : files) {
            for (String prefix : PREFIXES) {
                if (file.getName().startsWith(prefix) && file.lastModified() < oldest) {
                    // The result of delete is not checked; a file that stays is met again on the
                    // next sweep.
                    file.delete();
                }
            }
        }
    }
}
