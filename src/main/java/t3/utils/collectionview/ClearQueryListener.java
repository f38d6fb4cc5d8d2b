/*
 * Forwards a selection to the tab's resetQuery; the event details are not used.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Empties the query bar.
 */
class ClearQueryListener extends SelectionAdapter {
    final CollectionTabBase tab;

    ClearQueryListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.resetQuery();
    }
}
