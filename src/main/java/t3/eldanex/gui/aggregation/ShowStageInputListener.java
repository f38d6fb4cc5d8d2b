/*
 * On selection, asks the builder to show the input of the bound stage. The stage's index is read
 * at click time, so a stage that has moved since the listener was built is still addressed
 * correctly.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageInputListener extends SelectionAdapter {
    final AggregationBuilder owner;
    final StageEntry stage;

    ShowStageInputListener(AggregationBuilder owner, StageEntry stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.showStageInput(stage.getIndex());
    }
}
