package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The icons of message dialogs, with their JFace kinds.
 */
public enum DialogIcon {
    INFORMATION(MessageDialog.INFORMATION),
    WARNING(MessageDialog.WARNING),
    ERROR(MessageDialog.ERROR),
    QUESTION(MessageDialog.QUESTION);

    /**
     * Holds a JFace MessageDialog kind and is passed wherever a dialog kind is expected.
     */
    public final int imageID;

    DialogIcon(int imageID) {
        this.imageID = imageID;
    }
}
