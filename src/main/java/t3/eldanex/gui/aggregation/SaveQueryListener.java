package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the aggregate query to its file, asking for one the first time.
 */
class SaveQueryListener extends SelectionAdapter {
    final AggregationBuilder owner;

    SaveQueryListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // false keeps writing to the file chosen earlier, unlike Save As.
        owner.saveQuery(false);
    }
}
