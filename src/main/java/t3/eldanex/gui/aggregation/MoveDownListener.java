/*
 * Passes a selection to the builder's moveDown for the stage fixed at construction, with true as
 * the second argument every time.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the stage one place down.
 */
class MoveDownListener extends SelectionAdapter {
    final AggregationBuilder owner;
    /**
     * Set once, so each stage's control needs its own listener.
     */
    final StageEntry stage;

    MoveDownListener(AggregationBuilder owner, StageEntry stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.moveDown(stage, true);
    }
}
