/*
 * Forwards a selection to the tab's requestRefresh, always passing true.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the query again for the current page.
 */
class RefreshListener extends SelectionAdapter {
    final CollectionTabBase tab;

    RefreshListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.requestRefresh(true);
    }
}
