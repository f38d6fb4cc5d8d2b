package t3.utils.gui.dialogs;

import java.util.function.Function;
import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * Message dialogs. The kind is one of JFace's MessageDialog kinds (ERROR, INFORMATION, QUESTION,
 * WARNING, CONFIRM...). A dialog with buttons returns the index of the pressed button, or the
 * cancel index when closed without one. Remembered choices are kept per dialog code in the
 * user's preferences, so a "Do not ask again" answer holds across restarts.
 */
public final class Dialogs {

    private static final Preferences CHOICES = Preferences.userNodeForPackage(Dialogs.class).node("choices");

    private Dialogs() {
    }

    public static void showError(Shell shell, String title, String message) {
        MessageDialog.openError(shell, title, message);
    }

    public static void showError(Shell shell, String title, Throwable error) {
        // A null error message becomes the text "null" here; the overload below then shows the
        // error's toString as the detail.
        showError(shell, title, String.valueOf(error.getMessage()), error);
    }

    /** Logs the error and shows the message with the error's own text below it. */
    public static void showError(Shell shell, String title, String message, Throwable error) {
        Logger.error(error, message);
        // Falls back to toString for an error without a message. The detail is left out when it
        // equals the message, so the text is not shown twice.
        String detail = error.getMessage() != null ? error.getMessage() : error.toString();
        showError(shell, title, message.equals(detail) ? message : message + "\n\n" + detail);
    }

    public static void showErrorWithDetails(Shell shell, String title, String message, String details) {
        showError(shell, title, message + "\n\n" + details);
    }

    public static void showWarning(Shell shell, String title, String message) {
        MessageDialog.openWarning(shell, title, message);
    }

    public static void showInfo(Shell shell, String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    public static void show(Shell shell, MessageType type, String title, String message) {
        // One OK button, which is the default at index 0.
        new MessageDialog(shell, title, null, message, type.id, 0, IDialogConstants.OK_LABEL).open();
    }

    public static boolean confirm(Shell shell, String title, String message) {
        return MessageDialog.openConfirm(shell, title, message);
    }

    /** An OK-style button with the given label, and Cancel. */
    public static boolean confirm(Shell shell, String title, String message, String okLabel) {
        // Cancel index 1 makes closing the dialog count as Cancel, so the result is true only for
        // the first button.
        return ask(shell, title, message, null, MessageDialog.CONFIRM, null,
                new String[] { okLabel, IDialogConstants.CANCEL_LABEL }, 0, 1) == 0;
    }

    /** A question without a remembered answer; closing the dialog answers SWT.DEFAULT. */
    public static int question(Shell shell, String title, String message, int kind, String[] buttons, int defaultIndex) {
        return ask(shell, title, message, null, kind, null, buttons, defaultIndex, SWT.DEFAULT);
    }

    /**
     * Asks with a "Do not show this again" box when a dialog code is given. Once the user ticks
     * it, the chosen button (unless it is the cancel button) is returned for this code without
     * asking.
     */
    public static int showRememberedChoice(Shell shell, String title, String message, int kind, String code,
            String[] buttons, int defaultIndex, int cancelIndex) {
        return ask(shell, title, message, null, kind, code, buttons, defaultIndex, cancelIndex);
    }

    /** A dialog whose body the content function builds below the title; the code as above. */
    public static int open(Shell shell, String title, Function<Composite, Control> content, int kind, String code,
            String[] buttons, int defaultIndex, int cancelIndex) {
        return ask(shell, title, null, content, kind, code, buttons, defaultIndex, cancelIndex);
    }

    public static int openCustom(Shell shell, String title, Function<Composite, Control> content, int kind, String[] buttons,
            int defaultIndex) {
        return ask(shell, title, null, content, kind, null, buttons, defaultIndex, SWT.DEFAULT);
    }

    private static int ask(Shell shell, String title, String message, Function<Composite, Control> content, int kind,
            String code, String[] buttons, int defaultIndex, int cancelIndex) {
        // No code means no lookup. A stored value outside 0..buttons.length-1, such as
        // SWT.DEFAULT, means ask. With three buttons, a stored 2 returns 2 without a dialog.
        int remembered = code == null ? SWT.DEFAULT : CHOICES.getInt(code, SWT.DEFAULT);
        if (remembered >= 0 && remembered < buttons.length) {
            return remembered;
        }
        // A one-element array, so the checkbox listener inside the lambda can set the flag.
        boolean[] remember = new boolean[1];
        int choice = answer(new ContentDialog(shell, title, message, kind, defaultIndex, buttons, parent -> {
            // With a code, the caller's body is still built in the parent, but the checkbox is
            // returned as the area's control.
            Control body = content == null ? null : content.apply(parent);
            if (code == null) {
                return body;
            }
            Button toggle = new Button(parent, SWT.CHECK);
            toggle.setText("Do not show this again");
            toggle.addListener(SWT.Selection, e -> remember[0] = toggle.getSelection());
            return toggle;
        }).open(), cancelIndex);
        // A cancel answer is never stored, so ticking the box and cancelling asks again next time.
        // Without a code no checkbox exists, so remember stays false.
        if (remember[0] && choice != cancelIndex) {
            CHOICES.putInt(code, choice);
        }
        return choice;
    }

    private static int answer(int pressed, int cancelIndex) {
        return pressed < 0 ? cancelIndex : pressed;
    }

    /** A message dialog with a custom area built by a function. */
    private static final class ContentDialog extends MessageDialog {

        private final Function<Composite, Control> content;

        ContentDialog(Shell shell, String title, String message, int kind, int defaultIndex, String[] buttons,
                Function<Composite, Control> content) {
            super(shell, title, null, message, kind, defaultIndex, buttons);
            this.content = content;
        }

        @Override
        protected Control createCustomArea(Composite parent) {
            // MessageDialog calls this while it builds the dialog. It may return null when there
            // is no body.
            return content.apply(parent);
        }
    }
}
