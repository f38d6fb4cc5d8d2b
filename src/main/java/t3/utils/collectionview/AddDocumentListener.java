/*
 * Forwards a selection to the tab's insertDocument. The listener ignores the event and keeps only
 * the tab reference.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the dialog that inserts a new document.
 */
class AddDocumentListener extends SelectionAdapter {
    final CollectionTabBase tab;

    AddDocumentListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.insertDocument();
    }
}
