/*
 * Forwards a selection to the tab's showHistory, as a plain click on the history drop-down does.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the query history.
 */
class ShowQueryHistoryListener extends SelectionAdapter {
    final CollectionTabBase tab;

    ShowQueryHistoryListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showHistory();
    }
}
