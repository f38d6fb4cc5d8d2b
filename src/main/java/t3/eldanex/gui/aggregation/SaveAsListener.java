/*
 * Forwards a selection to the builder's saveQuery with true, where the plain save listener passes
 * false.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the aggregate query to a new file.
 */
class SaveAsListener extends SelectionAdapter {
    final AggregationBuilder owner;

    SaveAsListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.saveQuery(true);
    }
}
