/*
 * Whenever the flow tree gains focus, records the stages area as the builder's focused area.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class TreeFocusListener extends FocusAdapter {
    final PipelineFlowPanel panel;

    TreeFocusListener(PipelineFlowPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.controller.focusedArea = t3.utils.gui.FocusArea.STAGES;
    }
}
