package t3.utils.timer;

import java.time.Duration;
import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.ScheduledWindow;

/**
 * Shows how long the running query takes, updated while it runs.
 */
public class ElapsedLabel extends Label implements ScheduledWindow {

    private LocalDateTime startTime;

    public ElapsedLabel(Composite parent) {
        super(parent, SWT.NONE);
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    /** Called by the ticker from its own thread. */
    @Override
    public void updateElapsedTime(Duration elapsed, boolean finished) {
        // Widgets may only be touched on the UI thread, so the update is posted there.
        getDisplay().asyncExec(() -> {
            // The label may be disposed before this runs.
            if (!isDisposed()) {
                setElapsed(elapsed, !finished);
            }
        });
    }

    /** Shows the duration, e.g. "1.234 sec", or "running 1.2 sec" while not yet finished. */
    public void setElapsed(Duration elapsed, boolean running) {
        // E.g. 61 s 5 ms gives "61.005 sec"; seconds are not split into minutes.
        String seconds = String.format("%d.%03d sec", elapsed.getSeconds(), elapsed.toMillisPart());
        setText(running ? "running " + seconds : seconds);
        getParent().layout();
    }

    @Override
    protected void checkSubclass() {
        // a label that formats durations
    }
}
