package t3.utils.export.csvimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import t3.utils.export.ExportInsertionMethod;

/**
 * Applies the chosen insertion mode; the combo lists the modes in declaration order.
 */
class InsertionModeListener extends SelectionAdapter {

    final CsvImportTab tab;

    InsertionModeListener(CsvImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = tab.insertionModeCombo.getSelectionIndex();
        // -1 means no selection. Otherwise the index maps to the enum in declaration order, which
        // is the order the combo lists.
        if (index >= 0) {
            tab.insertionMode = ExportInsertionMethod.values()[index];
            tab.markDirty();
        }
    }
}
