package t3.utils.shell;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Sets the shell that dialogs opened without a parent are modal to.
 */
public final class ShellHelper {
    private ShellHelper() {
    }

    /**
     * A null shell leaves the default as it is.
     */
    public static void initShell(Shell shell) {
        if (shell != null) {
            // Looked up each time; once the shell is disposed, null is given and dialogs open
            // without a parent.
            Window.setDefaultModalParent(() -> shell.isDisposed() ? null : shell);
        }
    }
}
