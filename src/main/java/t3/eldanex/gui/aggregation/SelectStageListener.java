package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Inserts a new stage before the bound one, read from its index field at click time.
 */
class SelectStageListener extends SelectionAdapter {
    final AggregationBuilder owner;
    final StageEntry stage;

    SelectStageListener(AggregationBuilder owner, StageEntry stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.insertStage(stage.index);
    }
}
