/*
 * Copies the no-arrays checkbox into the tab's CSV options, marks the tab changed, then reloads
 * the preview rows so that they reflect the new setting.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Applies whether numbered header names make arrays.
 */
class ArraysButtonListener extends SelectionAdapter {

    final CsvImportTab tab;

    ArraysButtonListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.csvOptions.noArrays = tab.noArraysButton.getSelection();
        tab.markDirty();
        tab.loadPreviewRows();
    }
}
