package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selects the bound stage by reading its index field at click time, so a moved stage is still
 * found.
 */
class SelectStageListener extends SelectionAdapter {
    final PipelineController owner;
    final PipelineStage stage;

    SelectStageListener(PipelineController owner, PipelineStage stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.selectStage(stage.index);
    }
}
