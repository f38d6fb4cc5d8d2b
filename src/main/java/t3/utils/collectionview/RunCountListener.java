package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Counts the documents the filter matches and shows the number.
 */
class RunCountListener extends SelectionAdapter {
    final CollectionTabBase tab;

    RunCountListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Counting is the tab's job; this only forwards the click.
        tab.runCount();
    }
}
