package t3.utils.gui.dialogs;

/** The message dialogs under the name some callers use; all of them live in Dialogs. */
public final class MessageBoxes extends Dialogs {

    private MessageBoxes() {
    }
}
