package mongo.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Puts text on the system clipboard.
 */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    /**
     * Copies the text; empty or null text leaves the clipboard as it is.
     */
    public static void copyText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // SWT clipboards must be created on the display thread.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        try {
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            // The native clipboard is released even when setting the contents fails.
            clipboard.dispose();
        }
    }

    /**
     * Same as copyText.
     */
    public static void copy(String text) {
        copyText(text);
    }
}
