package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selects the stage after the bound one; the controller receives index plus one even for the last
 * stage.
 */
class SelectNextStageListener extends SelectionAdapter {
    final PipelineController owner;
    final PipelineStage stage;

    SelectNextStageListener(PipelineController owner, PipelineStage stage) {
        this.owner = owner;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.selectStage(stage.index + 1);
    }
}
