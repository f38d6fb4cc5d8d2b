/*
 * Builds its own modal shell and routes each update through ui(), which posts it to the parent's
 * display and drops it unless the shell is open. Updates sent before initialize, or after the
 * window closes, are therefore lost. reportError switches to a failed state: the error text
 * becomes visible, the button turns into Close, and finish no longer disposes the shell, so the
 * window stays open until the user closes it.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A window that shows the steps of a background operation with a cancel button; it closes when
 * the operation finishes, or stays open with the errors. Its methods may be called from any thread.
 */
public final class ProgressDialog implements ProgressMonitor {
    private final Shell parent;
    private Shell shell;
    private Label message;
    private Label stepLabel;
    private Text errors;
    private Button button;
    /**
     * Set through setCancelListener; while it is null, the Cancel button does nothing until a
     * failure.
     */
    private Runnable onCancel;
    /**
     * Written in ui tasks and read in the button listener, so only ever touched on the UI thread.
     */
    private boolean failed;

    public ProgressDialog(Shell parent) {
        this.parent = parent;
    }

    /** Opens the window; a null title is "Progress". */
    public void initialize(String title, String details) {
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(title == null ? "Progress" : title);
        shell.setLayout(new GridLayout(1, false));
        message = new Label(shell, SWT.WRAP);
        message.setText(details == null ? "" : details);
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ProgressBar bar = new ProgressBar(shell, SWT.INDETERMINATE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        stepLabel = new Label(shell, SWT.NONE);
        stepLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        errors = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        GridData errorData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Excluded from the layout while hidden, so it takes no space until reportError shows it.
        errorData.exclude = true;
        errors.setLayoutData(errorData);
        errors.setVisible(false);
        button = new Button(shell, SWT.PUSH);
        button.setText("Cancel");
        button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        // After a failure the button just closes the window; otherwise it disables itself so
        // cancelling runs once, shows "Cancelling..." and calls the listener.
        button.addListener(SWT.Selection, e -> {
            if (failed) {
                shell.dispose();
            } else if (onCancel != null) {
                button.setEnabled(false);
                stepLabel.setText("Cancelling...");
                onCancel.run();
            }
        });
        shell.setSize(450, 180);
        shell.open();
    }

    public void setMessage(String text) {
        ui(() -> message.setText(text));
    }

    @Override
    public void start(String step) {
        step(step);
    }

    @Override
    public void step(String step) {
        ui(() -> stepLabel.setText(step));
    }

    @Override
    public void completeStep() {
        // Appends to the current step text, e.g. "Reading databases" becomes "Reading databases -
        // done".
        ui(() -> stepLabel.setText(stepLabel.getText() + " - done"));
    }

    @Override
    public void setCancelListener(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    @Override
    public void reportError(Exception e) {
        ui(() -> {
            failed = true;
            ((GridData) errors.getLayoutData()).exclude = false;
            errors.setVisible(true);
            errors.append(e.getMessage() + "\n");
            button.setText("Close");
            button.setEnabled(true);
            // Enlarges the window from the 180 pixel height set in initialize to fit the error
            // text.
            shell.setSize(450, 320);
            shell.layout(true);
        });
    }

    @Override
    public void complete(boolean success) {
        // complete(false) leaves the window open; only success closes it here.
        if (success) {
            finish();
        }
    }

    @Override
    public void finish() {
        ui(() -> {
            // After an error the window stays open for the user to read it.
            if (!failed) {
                shell.dispose();
            }
        });
    }

    private void ui(Runnable task) {
        Display display = parent.getDisplay();
        display.asyncExec(() -> {
            // Checked when the task runs, not when it is posted, since the shell may be disposed
            // in between.
            if (shell != null && !shell.isDisposed()) {
                task.run();
            }
        });
    }
}
