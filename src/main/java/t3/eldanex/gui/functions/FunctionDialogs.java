/*
 * Static helpers for the stored-function screens: a rename prompt, a busy cursor, an error box,
 * and the wording and confirmation of a removal.
 */
package t3.eldanex.gui.functions;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/** The questions and messages around stored functions. */
public final class FunctionDialogs {

    private FunctionDialogs() {
    }

    /** The new name, or null when cancelled or unchanged. */
    public static String askNewName(Shell shell, String oldName) {
        InputDialog d = new InputDialog(shell, "Rename Function", "New name of '" + oldName + "'", oldName,
                s -> s.trim().isEmpty() ? "Please enter a name." : null);
        // Cancelling, or a name equal to the old one after trimming, gives null; for example, old
        // name "f" with input " f ".
        if (d.open() != Window.OK || d.getValue().trim().equals(oldName)) {
            return null;
        }
        return d.getValue().trim();
    }

    /** Shows the busy cursor until the returned runnable is run. */
    public static Runnable createProgress(Shell shell, String title) {
        shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
        // The shell may be closed before the work ends, so the cursor is reset only on a live
        // shell.
        return () -> {
            if (!shell.isDisposed()) {
                shell.setCursor(null);
            }
        };
    }

    public static void showError(Shell shell, Throwable error) {
        // String.valueOf turns an error without a message into the text "null" instead of failing.
        MessageDialog.openError(shell, "Stored Functions", String.valueOf(error.getMessage()));
    }

    public static String removalMessage(List<String> names) {
        // A single function is named in quotes; any other count, for example 3, gives "Remove 3
        // functions?".
        return names.size() == 1 ? "Remove function '" + names.get(0) + "'?" : "Remove " + names.size() + " functions?";
    }

    public static boolean confirmRemoval(Shell shell, String message) {
        return MessageDialog.openConfirm(shell, "Remove Functions", message);
    }
}
