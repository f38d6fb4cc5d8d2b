/*
 * Copies the no-structure checkbox state into the tab's CSV options on each click, then marks the
 * tab changed and refreshes the import preview.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies whether dotted header names make embedded documents.
 */
class StructureButtonListener extends SelectionAdapter {

    final CsvImportTab tab;

    StructureButtonListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.csvOptions.noStructure = tab.noStructureButton.getSelection();
        tab.markDirty();
        tab.refreshPreview();
    }
}
