/*
 * Checks that TimerRegistry.start shows the time elapsed since a given start through a
 * ScheduledWindow, and that updates stop after cancel. The window here records each elapsed
 * duration it is shown.
 */
package t3.utils.timer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import t3.utils.gui.ScheduledWindow;

class TimerRegistryTest {

    private final List<Duration> shown = new ArrayList<>();
    private final ScheduledWindow window = (elapsed, finished) -> shown.add(elapsed);

    /**
     * Runs the SWT event loop until done holds or the deadline passes. When no event is waiting, a
     * 20 ms no-op timer wakes display.sleep(), so the condition and the deadline are checked
     * again.
     */
    private void pumpUntil(long deadline, java.util.function.BooleanSupplier done) {
        Display display = Display.getDefault();
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    @Test
    void tickerShowsTheTimeSinceTheStartUntilCancelled() {
        TimerTask ticker = TimerRegistry.start(window, LocalDateTime.now().minusSeconds(5));
        pumpUntil(System.currentTimeMillis() + 3000, () -> !shown.isEmpty());
        TimerRegistry.cancel(ticker);
        assertFalse(shown.isEmpty());
        // The start lies 5 seconds in the past, so the first value shown is at least 5 seconds.
        assertTrue(shown.get(0).getSeconds() >= 5);

        // An update that was queued before the cancel is dropped on the UI thread.
        shown.clear();
        new ElapsedTimerTask(LocalDateTime.now(), window).run();
        // The condition never holds, so this dispatches events for the full 300 ms.
        pumpUntil(System.currentTimeMillis() + 300, () -> false);
        assertTrue(shown.isEmpty());
    }
}
