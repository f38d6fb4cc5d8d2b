package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Yes/no confirmations.
 */
public final class ConfirmDialogs {

    private ConfirmDialogs() {
    }

    /** Whether the user confirms with OK. */
    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }
}
