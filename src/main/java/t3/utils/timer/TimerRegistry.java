package t3.utils.timer;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import t3.utils.gui.ScheduledWindow;

/**
 * Ticks the elapsed time of running operations into their windows once a second, on one shared
 * background timer, until each ticker is cancelled.
 */
public class TimerRegistry {

    private static final long PERIOD_MS = 1000;

    /**
     * A daemon thread, so a running ticker does not keep the JVM from exiting; all tickers share
     * it.
     */
    private static final Timer TIMER = new Timer("elapsed-time", true);

    /** The running tickers; a ticker's update is dropped once it is no longer here. */
    static final Map<TimerTask, ScheduledWindow> activeTasks = new ConcurrentHashMap<>();

    protected TimerRegistry() {
    }

    /** Starts ticking the time since startTime into the window; the result cancels it. */
    public static TimerTask start(ScheduledWindow window, LocalDateTime startTime) {
        ElapsedTimerTask task = new ElapsedTimerTask(startTime, window);
        activeTasks.put(task, window);
        // The first tick comes after one second, not at once.
        TIMER.scheduleAtFixedRate(task, PERIOD_MS, PERIOD_MS);
        return task;
    }

    /** Stops the ticker; null or an already cancelled one is ignored. */
    public static void cancel(TimerTask task) {
        if (task != null) {
            activeTasks.remove(task);
            // Cancelling twice is harmless; TimerTask.cancel just returns false.
            task.cancel();
        }
    }
}
