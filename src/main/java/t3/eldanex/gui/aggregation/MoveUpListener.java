/*
 * Passes a selection to the builder's moveUp for the stage fixed at construction, with true as the
 * second argument every time.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the stage one place up.
 */
class MoveUpListener extends SelectionAdapter {
    final AggregationBuilder owner;
    /**
     * Set once, so each stage's control needs its own listener.
     */
    final StageEntry stage;

    MoveUpListener(AggregationBuilder owner, StageEntry stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.moveUp(stage, true);
    }
}
