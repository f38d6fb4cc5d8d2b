/*
 * Forwards a selection to the tab's saveDefaultQuery, the same call a plain click on the
 * default-query drop-down makes.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Makes the current query the collection's default query.
 */
class SetDefaultQueryListener extends SelectionAdapter {
    final CollectionTabBase tab;

    SetDefaultQueryListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.saveDefaultQuery();
    }
}
