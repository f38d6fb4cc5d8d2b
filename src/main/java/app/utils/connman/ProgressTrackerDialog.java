/*
 * A dialog that is also the ConnectionCallback for a connect: the connecting code calls
 * startProgress, log, finished or failed, which store status, log text and result in fields, and
 * update() then posts a refresh to the UI thread. Because the state lives in fields, reports made
 * before open appear when createDialogArea runs its own update. open returns OK without showing
 * anything if success was already reported and closeOnSuccess is set; a success reported later
 * closes the open dialog from update. setConnection and setShowProgressBar take effect only if
 * called before open.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the steps of a connect as they happen. It can be told about progress from any thread,
 * before or after it opens; it closes with OK once connected (unless asked to stay open) and with
 * CANCEL when the user cancels or closes it after a failure.
 */
public class ProgressTrackerDialog extends Dialog implements ConnectionCallback {

    /**
     * Holds the text log; NullCallback also writes each entry to the debug log.
     */
    private final NullCallback log = new NullCallback();
    private ConnectionConfig connection;
    private boolean showProgressBar = true;
    private boolean closeOnSuccess = true;
    private Runnable refreshCallback;
    /**
     * Null while connecting, true after finished, false after failed; volatile because the
     * connecting thread writes it and the UI thread reads it.
     */
    private volatile Boolean result;
    private volatile String status = "Connecting...";
    private Label statusLabel;
    private Text logText;
    private ProgressBar bar;

    public ProgressTrackerDialog(Shell parent) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setConnection(ConnectionConfig connection) {
        this.connection = connection;
    }

    public void setShowProgressBar(boolean show) {
        this.showProgressBar = show;
    }

    public void setCloseOnSuccess(boolean closeOnSuccess) {
        this.closeOnSuccess = closeOnSuccess;
    }

    public void setRefreshCallback(Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Shown as "Connecting to Prod" for a connection named Prod, or just "Connecting" when
        // none was set.
        shell.setText(connection == null ? "Connecting" : "Connecting to " + connection.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        statusLabel = new Label(area, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        bar = new ProgressBar(area, SWT.INDETERMINATE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Visibility is fixed when the area is built; later calls to setShowProgressBar have no
        // effect.
        bar.setVisible(showProgressBar);
        logText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 480;
        data.heightHint = 200;
        logText.setLayoutData(data);
        update();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button; pressing it closes the dialog with CANCEL.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
    }

    @Override
    public int open() {
        // Success was already reported, so no window is shown.
        if (Boolean.TRUE.equals(result) && closeOnSuccess) {
            return OK;
        }
        return super.open();
    }

    private void update() {
        // Without a parent shell the default display is used.
        Display display = getParentShell() == null ? Display.getDefault() : getParentShell().getDisplay();
        display.asyncExec(() -> {
            // Before the area exists, or after the dialog has closed, there is nothing to refresh;
            // the state stays in the fields.
            if (logText == null || logText.isDisposed()) {
                return;
            }
            statusLabel.setText(status);
            logText.setText(log.getLog());
            // Moves the caret to the end so the newest lines are visible.
            logText.setSelection(logText.getCharCount());
            if (result != null) {
                bar.setVisible(false);
                // Once a result is known the progress bar hides and Cancel becomes Close, which
                // still returns CANCEL.
                getButton(IDialogConstants.CANCEL_ID).setText(IDialogConstants.CLOSE_LABEL);
                // Only a success with closeOnSuccess set closes the dialog by itself, with OK; a
                // failure stays open for the user.
                if (result && closeOnSuccess) {
                    setReturnCode(OK);
                    close();
                }
            }
        });
    }

    @Override
    public String getLog() {
        return log.getLog();
    }

    @Override
    public void startProgress(String text) {
        // e.g. "Authenticating" is shown as "Authenticating...".
        status = text + "...";
        log.startProgress(text);
        update();
    }

    @Override
    public void log(String text, boolean reported, Throwable throwable, boolean error) {
        log.log(text, reported, throwable, error);
        update();
    }

    @Override
    public void finishProgress() {
        update();
    }

    @Override
    public void finished(String text) {
        status = text;
        result = true;
        ConnectionCallback.super.finished(text);
        // Runs on whichever thread reported success, after the default handling.
        if (refreshCallback != null) {
            refreshCallback.run();
        }
    }

    @Override
    public void failed(Exception e) {
        // The status text is fixed; details of the exception are left to the default handling.
        status = "Connection failed";
        result = false;
        ConnectionCallback.super.failed(e);
    }
}
