/*
 * Delegates a selection to the builder's openQuery; the listener holds only the builder reference
 * and adds no logic of its own.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Loads an aggregate query from a file.
 */
class OpenQueryListener extends SelectionAdapter {
    final AggregationBuilder owner;

    OpenQueryListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openQuery();
    }
}
