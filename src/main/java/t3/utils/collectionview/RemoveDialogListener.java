package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that deletes the documents a filter matches.
 */
class RemoveDialogListener extends SelectionAdapter {
    final CollectionTabBase tab;

    RemoveDialogListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The tab builds and opens the dialog; this listener holds no state beyond the tab.
        tab.showRemoveDialog();
    }
}
