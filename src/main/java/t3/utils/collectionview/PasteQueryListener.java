/*
 * Forwards a selection to the tab's pasteQuery; the listener holds only the tab reference.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Takes a query from the clipboard.
 */
class PasteQueryListener extends SelectionAdapter {
    final CollectionTabBase tab;

    PasteQueryListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.pasteQuery();
    }
}
