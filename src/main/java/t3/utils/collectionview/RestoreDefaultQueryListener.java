package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Puts the collection's default query back into the query bar.
 */
class RestoreDefaultQueryListener extends SelectionAdapter {
    final CollectionTabBase tab;

    RestoreDefaultQueryListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Replaces whatever the query bar holds now with the saved default from the tab.
        tab.loadDefaultQuery();
    }
}
