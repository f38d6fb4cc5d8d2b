package t3.common.errors.reporting;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import mongo.utils.InsertionMode;

/**
 * Handles errors that nothing else caught: logs them and, on the UI thread, tells the user.
 */
public enum ErrorReporter {
    INSTANCE;

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void handleCaughtException(Throwable error) {
        Logger.error(error, "Unexpected error");
        // getCurrent is null off the UI thread, so errors from other threads are only logged.
        Display display = Display.getCurrent();
        if (display == null || display.isDisposed()) {
            return;
        }
        // asyncExec shows the dialog after the current event is done, not inside the failing call.
        display.asyncExec(() -> MessageDialog.openError(display.getActiveShell(), InsertionMode.getName() + " - Error",
                "An unexpected error occurred:\n\n" + error + "\n\nDetails are in the log file."));
    }
}
