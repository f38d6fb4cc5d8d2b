package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Shell;

/** A message box with buttons of the caller's choice. */
public final class MessageDialog {

    private MessageDialog() {
    }

    /**
     * Opens the box and returns the index of the button pressed, or -1 when it was closed;
     * kind is one of JFace MessageDialog's kinds (3 is a question).
     */
    public static int open(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        // Fully qualified, since this class has the same simple name as JFace's MessageDialog.
        return new org.eclipse.jface.dialogs.MessageDialog(shell, title, null, message, kind, defaultIndex, buttons).open();
    }
}
