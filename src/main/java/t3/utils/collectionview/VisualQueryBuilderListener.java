/*
 * Forwards a selection to the tab's updateQueryBuilderLayout, which decides the new layout itself.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the visual query builder.
 */
class VisualQueryBuilderListener extends SelectionAdapter {
    final CollectionTabBase tab;

    VisualQueryBuilderListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.updateQueryBuilderLayout();
    }
}
