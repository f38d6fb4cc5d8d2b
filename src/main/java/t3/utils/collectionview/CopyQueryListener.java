/*
 * Forwards a selection to the tab's copyQuery; the listener holds only the tab reference.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the query as a find command.
 */
class CopyQueryListener extends SelectionAdapter {
    final CollectionTabBase tab;

    CopyQueryListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.copyQuery();
    }
}
