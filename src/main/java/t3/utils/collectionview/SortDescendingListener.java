/*
 * Replaces the sort text, then reruns the query from its first page.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sorts by _id descending and runs the query.
 */
class SortDescendingListener extends SelectionAdapter {
    final CollectionTabBase tab;

    SortDescendingListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The sort is set before running, with offset 0 and the tab's page size.
        tab.setSortText("{ _id: -1 }");
        tab.runQueryPage(tab.pageSize, 0);
    }
}
