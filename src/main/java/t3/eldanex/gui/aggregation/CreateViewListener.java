/*
 * Forwards each selection of its widget to the owning builder's createView, and keeps no state
 * beyond the builder it was given.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Creates a new view from this pipeline.
 */
class CreateViewListener extends SelectionAdapter {
    final AggregationBuilder owner;

    CreateViewListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.createView();
    }
}
