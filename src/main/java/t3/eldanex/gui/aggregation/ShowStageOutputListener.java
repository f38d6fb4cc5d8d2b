/*
 * On selection, asks the builder to show the output of the bound stage. The stage's index is read
 * at click time, so the current position of the stage is used.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageOutputListener extends SelectionAdapter {
    final AggregationBuilder owner;
    final StageEntry stage;

    ShowStageOutputListener(AggregationBuilder owner, StageEntry stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.showStageOutput(stage.getIndex());
    }
}
