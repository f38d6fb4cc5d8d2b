package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Logs an error and shows it to the user.
 */
public final class ErrorDialogs {
    private ErrorDialogs() {
    }

    public static void showError(Shell shell, String title, String message, Throwable error) {
        Logger.error(error, message);
        String reason = error == null ? null : error.getMessage() != null ? error.getMessage() : error.toString();
        MessageDialog.openError(shell, title, reason == null ? message : message + ":\n\n" + reason);
    }
}
