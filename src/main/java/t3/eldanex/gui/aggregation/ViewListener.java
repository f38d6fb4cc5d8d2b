package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Creates or updates the view that this pipeline defines.
 */
class ViewListener extends SelectionAdapter {
    final AggregationBuilder owner;

    ViewListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    /**
     * The listener keeps no state; the builder decides what saving the view involves.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.saveView();
    }
}
