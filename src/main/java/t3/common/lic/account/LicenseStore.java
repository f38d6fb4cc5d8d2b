/*
 * Holds the account licence and its usage token in a single instance shared by all callers.
 * validate reads the key stored under "license_v2", asks LicenseServer to confirm it and replaces
 * both values. awaitValidation runs validate once on its own thread and waits on a latch for it.
 * start repeats validate every hour, so the two fields can change at any time.
 */
package t3.common.lic.account;

import java.time.Instant;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import mongo.utils.InsertionMode;
import mongo.utils.NamedThread;
import t3.common.lic.License;
import t3.common.lic.stored.LicenseStorage;
import t3.common.lic.trial.UsageToken;

/**
 * The account licence: the licence server's answer for the stored licence key, asked at start
 * and again every hour.
 */
public final class LicenseStore {
    private static final LicenseStore INSTANCE = new LicenseStore();

    /**
     * The count of one is released when the first validate run ends, whether it succeeds or fails;
     * later runs leave it at zero.
     */
    private final CountDownLatch firstValidation = new CountDownLatch(1);
    /**
     * Volatile because the validation threads write these fields while other threads read them.
     */
    private volatile License license = License.NONE;
    private volatile UsageToken usageToken = UsageToken.NONE;
    private Thread validation;
    private ScheduledExecutorService scheduler;

    private LicenseStore() {
    }

    public static LicenseStore getInstance() {
        return INSTANCE;
    }

    public License getLicense() {
        return license;
    }

    public UsageToken getUsageToken() {
        return usageToken;
    }

    public void clear() {
        license = License.NONE;
        usageToken = UsageToken.NONE;
    }

    /**
     * Waits at most the given time for the first validation, starting it when needed.
     */
    public boolean awaitValidation(long millis) {
        synchronized (this) {
            // The lock lets only one of several concurrent callers create the thread; it is
            // started once and never restarted.
            if (validation == null) {
                validation = new NamedThread(this::validate, "LicenseStore::validate");
                validation.start();
            }
        }
        try {
            // True means the first run finished in time, not that a licence was found: the licence
            // may still be NONE.
            return firstValidation.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Validates every hour until the program exits.
     */
    public synchronized void start() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(NamedThread.factory("LicenseStore"));
            // An initial delay of 0 runs the first validation at once; each later run starts an
            // hour after the previous one ends.
            scheduler.scheduleWithFixedDelay(this::validate, 0, 1, TimeUnit.HOURS);
            InsertionMode.onExit(scheduler::shutdownNow);
        }
    }

    private void validate() {
        try {
            String key = new LicenseStorage(null, "license_v2").getKey();
            // A missing key gives NONE without asking the server, and a refused key gives NONE
            // too.
            License answer = key == null ? License.NONE : LicenseServer.validate(key).orElse(License.NONE);
            license = answer;
            // The token is stamped with the current time only when a licence was confirmed.
            usageToken = answer.isNone() ? UsageToken.NONE : new UsageToken(Instant.now());
        } catch (RuntimeException e) {
            Logger.error(e, "License validation failed.");
        } finally {
            firstValidation.countDown();
        }
    }
}
