/*
 * Forwards a selection to the tab's clearDefaultQuery and ignores the event itself.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the collection's default query.
 */
class ClearDefaultQueryListener extends SelectionAdapter {
    final CollectionTabBase tab;

    ClearDefaultQueryListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.clearDefaultQuery();
    }
}
