package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * How serious a message is, which decides its dialog icon.
 */
public enum Severity {
    INFO(MessageDialog.INFORMATION), WARNING(MessageDialog.WARNING), ERROR(MessageDialog.ERROR);

    /**
     * A package-private JFace kind, read by OptionDialog.show.
     */
    final int kind;

    Severity(int kind) {
        this.kind = kind;
    }
}
