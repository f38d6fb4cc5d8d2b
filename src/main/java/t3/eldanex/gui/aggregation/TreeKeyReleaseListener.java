package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * On each key release in the flow tree, fires any shortcut bound to that key through the panel's
 * handleTraverse.
 */
class TreeKeyReleaseListener extends KeyAdapter {
    final PipelineFlowPanel panel;

    TreeKeyReleaseListener(PipelineFlowPanel panel) {
        this.panel = panel;
    }

    public void keyReleased(KeyEvent e) {
        panel.handleTraverse(e);

        // Set back focus
        panel.stageTree.getTree().setFocus();
    }
}
