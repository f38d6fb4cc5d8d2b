/*
 * Handles a click on the link in the empty-pipeline panel by asking that panel's controller to add
 * a new stage.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageLinkListener extends SelectionAdapter {
    final PipelineFlowPanel panel;

    AddStageLinkListener(PipelineFlowPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.controller.addStage();
    }
}
