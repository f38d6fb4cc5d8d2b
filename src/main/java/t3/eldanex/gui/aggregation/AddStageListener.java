/*
 * Turns every selection event on the widget it is attached to into a call to add a stage on the
 * owning builder.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageListener extends SelectionAdapter {
    final AggregationBuilder owner;

    AddStageListener(AggregationBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addStage();
    }
}
