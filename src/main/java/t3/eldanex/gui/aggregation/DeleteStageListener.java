/*
 * Passes a selection event to the builder's removeStage for the one stage bound when the listener
 * was made.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the stage after a confirmation.
 */
class DeleteStageListener extends SelectionAdapter {
    final AggregationBuilder owner;
    /**
     * Fixed at construction, so each stage's delete control needs its own listener instance.
     */
    final StageEntry stage;

    DeleteStageListener(AggregationBuilder owner, StageEntry stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.removeStage(stage, true);
    }
}
