package t3.utils.gui;

import java.time.Duration;

/** A window or label that shows how long an operation has been running. */
public interface ScheduledWindow {

    /** Shows the elapsed time; finished tells that the operation has ended. */
    void updateElapsedTime(Duration elapsed, boolean finished);
}
