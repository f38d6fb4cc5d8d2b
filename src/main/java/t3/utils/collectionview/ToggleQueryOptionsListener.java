/*
 * Flips the options panel by passing the negation of the tab's showQuery flag to
 * setQueryBuilderShown.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides projection, sort, skip and limit.
 */
class ToggleQueryOptionsListener extends SelectionAdapter {
    final CollectionTabBase tab;

    ToggleQueryOptionsListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.setQueryBuilderShown(!tab.showQuery);
    }
}
