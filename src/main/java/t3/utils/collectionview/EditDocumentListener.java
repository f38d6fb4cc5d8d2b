/*
 * Forwards a selection to the tab's onEditDocument; the event details are not used.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the selected document as JSON.
 */
class EditDocumentListener extends SelectionAdapter {
    final CollectionTabBase tab;

    EditDocumentListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.onEditDocument();
    }
}
