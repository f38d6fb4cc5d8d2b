package t3.utils.export.tab;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ChoiceDialog;

/**
 * Asks whether the clipboard target moves from another unit to the one being edited.
 */
class ClipboardConflictDialog extends ChoiceDialog {

    final ExportTab tab;

    ClipboardConflictDialog(ExportTab tab, Shell shell, String title, Image image, String message, int kind, String[] buttons, int defaultIndex) {
        // title must not be null; an empty title is replaced by "Clipboard target".
        super(shell, title.isEmpty() ? "Clipboard target" : title, image, message, kind, buttons, defaultIndex);
        this.tab = tab;
    }
}
