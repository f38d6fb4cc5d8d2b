package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Inserts a new stage after the bound one; after the last stage it is appended.
 */
class SelectNextStageListener extends SelectionAdapter {
    final AggregationBuilder owner;
    final StageEntry stage;

    SelectNextStageListener(AggregationBuilder owner, StageEntry stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.insertStage(stage.index + 1);
    }
}
