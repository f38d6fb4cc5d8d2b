/*
 * Forwards a selection to the tab's showLastPage; the listener keeps no state of its own.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the last page of the result.
 */
class LastPageListener extends SelectionAdapter {
    final CollectionTabBase tab;

    LastPageListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showLastPage();
    }
}
