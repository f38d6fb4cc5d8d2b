/*
 * Forwards a selection to runQueryPage with the tab's page size and offset 0.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the query from its first page.
 */
class RunFindListener extends SelectionAdapter {
    final CollectionTabBase tab;

    RunFindListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.runQueryPage(tab.pageSize, 0);
    }
}
