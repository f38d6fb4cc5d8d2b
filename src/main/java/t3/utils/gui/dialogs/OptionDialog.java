package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * A message with a row of answer buttons; the result is the index of the button chosen.
 */
public final class OptionDialog {
    private Severity icon = Severity.INFO;
    private String[] buttons = {"OK"};
    private boolean allowEscape = true;

    private OptionDialog() {
    }

    public static OptionDialog builder() {
        return new OptionDialog();
    }

    public OptionDialog setIcon(Severity icon) {
        this.icon = icon;
        return this;
    }

    public OptionDialog setButtons(String... buttons) {
        this.buttons = buttons;
        return this;
    }

    /** Without escape, closing the dialog is not an answer and it opens again. */
    public OptionDialog setAllowEscape(boolean allowEscape) {
        this.allowEscape = allowEscape;
        return this;
    }

    public OptionDialog setHelpVisible(boolean helpVisible) {
        return this;
    }

    /** The index of the button chosen, or -1 when the dialog was closed. */
    public static int show(Shell shell, String title, String message, OptionDialog options) {
        int answer;
        do {
            // The first button is always the default.
            answer = new ChoiceDialog(shell, title, null, message, options.icon.kind, options.buttons, 0).open();
        } while (answer == SWT.DEFAULT && !options.allowEscape);
        return answer;
    }
}
