/*
 * The constructor builds a centered column holding an indeterminate progress bar, a status label
 * and an optional Cancel button. setStartTime stores the start and calls tick, which rewrites the
 * label. With showTimer, tick appends the minutes and seconds since the start and schedules itself
 * on the display's timer one second later, stopping once the panel or the label is disposed.
 * Without showTimer, the label is written only once.
 */
package t3.utils.tabs;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Shows that an operation runs: a moving bar, the time it started and, if asked, the time it
 * takes, with a button that cancels it.
 */
public class ProgressPanel extends Composite {
    private final Label status;
    private final boolean showTimer;
    private LocalDateTime startTime;

    public ProgressPanel(Composite parent, int style, boolean showTimer, boolean cancellable, Runnable onCancel) {
        super(parent, style);
        this.showTimer = showTimer;
        setLayout(new GridLayout(1, false));
        Composite center = new Composite(this, SWT.NONE);
        // Centered and grabbing space both ways, the inner composite sits in the middle of
        // whatever area the panel gets.
        center.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        center.setLayout(new GridLayout(1, false));
        ProgressBar bar = new ProgressBar(center, SWT.INDETERMINATE);
        // This constructor sets a 250 pixel width hint and leaves the height to the bar's
        // preferred size.
        bar.setLayoutData(new GridData(250, SWT.DEFAULT));
        status = new Label(center, SWT.CENTER);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        status.setText("Running...");
        if (cancellable) {
            Button cancel = new Button(center, SWT.PUSH);
            cancel.setText("Cancel");
            cancel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
            cancel.addListener(SWT.Selection, e -> {
                // The button is disabled on its first press, so a second press cannot run onCancel
                // again.
                cancel.setEnabled(false);
                status.setText("Cancelling...");
                onCancel.run();
            });
        }
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
        tick();
    }

    /** Updates the text once a second while the panel lives. */
    private void tick() {
        // A tick queued by timerExec can run after the panel has been disposed, so the method
        // returns here without touching the label.
        if (isDisposed() || status.isDisposed()) {
            return;
        }
        String text = "Running since " + startTime.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        if (showTimer) {
            Duration elapsed = Duration.between(startTime, LocalDateTime.now());
            // For example, 125 seconds elapsed gives " (2:05)". Minutes are not capped at 59, so
            // 75 minutes shows as 75:00.
            text += String.format(" (%d:%02d)", elapsed.toMinutes(), elapsed.toSecondsPart());
            getDisplay().timerExec(1000, this::tick);
        }
        status.setText(text);
        // A full relayout lets the centered column fit the new, longer text.
        layout(true, true);
    }
}
