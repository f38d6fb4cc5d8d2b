package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the source to the clipboard when its radio button is chosen.
 */
class ClipboardButtonListener extends SelectionAdapter {

    final CsvImportTab tab;

    ClipboardButtonListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Radio buttons also send a selection when they lose it, so only the newly chosen button
        // switches the source.
        if (tab.useClipboardButton.getSelection()) {
            tab.useClipboard();
            tab.markDirty();
        }
    }
}
