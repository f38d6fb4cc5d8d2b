/*
 * Passes a widget selection to the builder's duplicateStage with the stage this listener was
 * created for.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Inserts a copy of the stage after it.
 */
class DuplicateStageListener extends SelectionAdapter {
    final AggregationBuilder owner;
    /**
     * Bound once at construction, so each stage's control gets its own listener instance.
     */
    final StageEntry stage;

    DuplicateStageListener(AggregationBuilder owner, StageEntry stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.duplicateStage(stage);
    }
}
