/*
 * Forwards a selection to the tab's openDocumentView; the event details are not used.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the selected document as JSON.
 */
class ViewDocumentListener extends SelectionAdapter {
    final CollectionTabBase tab;

    ViewDocumentListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.openDocumentView();
    }
}
