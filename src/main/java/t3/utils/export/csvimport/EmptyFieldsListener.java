/*
 * Sets the empty-field mode from the combo, marks the tab changed and reloads the preview rows.
 */
package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * Applies what empty fields become: null, an empty string, or no field.
 */
class EmptyFieldsListener extends SelectionAdapter {

    final CsvImportTab tab;

    EmptyFieldsListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = tab.emptyFieldsCombo.getSelectionIndex();
        // With no selection the index is -1 and nothing changes. The combo's items must follow
        // EmptyFieldMode's declaration order, because the index picks the constant.
        if (index >= 0) {
            tab.csvOptions.emptyFieldMode = CsvOptions.EmptyFieldMode.values()[index];
            tab.markDirty();
            tab.loadPreviewRows();
        }
    }
}
