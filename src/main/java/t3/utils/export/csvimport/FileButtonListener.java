package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the source to the chosen CSV file when its radio button is chosen.
 */
class FileButtonListener extends SelectionAdapter {

    final CsvImportTab tab;

    FileButtonListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A radio button also fires when it loses selection, so only the newly chosen button acts
        // here.
        if (tab.useFileButton.getSelection()) {
            tab.useCsvFile(true);
            tab.markDirty();
        }
    }
}
