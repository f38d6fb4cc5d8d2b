package t3.utils.export.csvimport;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the import preview when the target options page is shown, so it reflects the source
 * options changed on the other page.
 */
class TabSelectionListener extends SelectionAdapter {

    final CsvImportTab tab;
    final CTabFolder folder;
    final CTabItem targetItem;

    TabSelectionListener(CsvImportTab tab, CTabFolder folder, CTabItem targetItem) {
        this.tab = tab;
        this.folder = folder;
        this.targetItem = targetItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (folder.getSelection() == targetItem) {
            tab.loadPreviewRows();
        }
    }
}
