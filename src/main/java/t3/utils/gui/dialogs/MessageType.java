package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/** The kinds of message a dialog shows, with JFace's MessageDialog kind as id. */
public enum MessageType {
    ERROR(MessageDialog.ERROR),
    INFORMATION(MessageDialog.INFORMATION),
    WARNING(MessageDialog.WARNING);

    /**
     * Dialogs.show passes this as the kind to JFace's MessageDialog.
     */
    public final int id;

    MessageType(int id) {
        this.id = id;
    }
}
