package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that updates the documents a filter matches.
 */
class UpdateDialogListener extends SelectionAdapter {
    final CollectionTabBase tab;

    UpdateDialogListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only forwards the click; the dialog and its filter belong to the tab.
        tab.showUpdateDialog();
    }
}
