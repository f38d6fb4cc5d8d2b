/*
 * Forwards a selection to the tab's runFindOne; the listener holds only the tab reference.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the query for its first document only.
 */
class RunFindOneListener extends SelectionAdapter {
    final CollectionTabBase tab;

    RunFindOneListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.runFindOne();
    }
}
