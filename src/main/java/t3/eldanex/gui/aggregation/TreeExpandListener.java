/*
 * Keeps stage rows' labels in step with their expanded state. SpecificationLabelProvider reads
 * that state, so each expand or collapse schedules an update of the affected row.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.swt.AsyncUtils;

class TreeExpandListener extends TreeAdapter {
    final PipelineFlowPanel panel;

    TreeExpandListener(PipelineFlowPanel panel) {
        this.panel = panel;
    }

    public void treeCollapsed(TreeEvent e) {
        // The update is deferred through asyncExec so it runs after event handling finishes, when
        // getExpandedState reports the new state.
        AsyncUtils.asyncExec(e.item, () -> {
            Object data = e.item.getData();
            // A null property list means the viewer updates the element's labels without checking
            // which properties changed.
            panel.stageTree.update(data, (String[]) null);
        });
    }

    public void treeExpanded(TreeEvent e) {
        AsyncUtils.asyncExec(e.item, () -> {
            // Same deferred update as in treeCollapsed; the expand and collapse cases must stay
            // symmetric so the column text matches the state.
            Object data = e.item.getData();
            panel.stageTree.update(data, (String[]) null);
        });
    }
}
