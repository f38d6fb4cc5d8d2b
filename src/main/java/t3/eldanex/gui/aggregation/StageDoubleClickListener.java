/*
 * Double-clicking a tree row focuses the matching stage in the builder.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class StageDoubleClickListener extends MouseAdapter {
    final PipelineFlowPanel panel;

    StageDoubleClickListener(PipelineFlowPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // getCell gives null when the click is outside any cell, and toStage turns null into null,
        // so such clicks do nothing.
        ViewerCell cell = panel.stageTree.getCell(new Point(e.x, e.y));
        Object element = cell != null ? cell.getElement() : null;

        StageEntry stage = panel.toStage(element);

        if (stage != null) {
            // Display numbers start at 1, while focusStage takes an index from 0; a stage shown as
            // 3 is focused at index 2.
            panel.controller.focusStage(stage.getDisplayNumber() - 1);
        }
    }
}
