package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the flow tree's context menu for the selected stage each time it opens.
 */
class TreeMenuListener extends MenuAdapter {
    final PipelineFlowPanel panel;
    private final Menu menu;

    TreeMenuListener(PipelineFlowPanel panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    /**
     * Old items are disposed before rebuilding, so the entries always match the stage that is
     * selected when the menu opens.
     */
    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        StageEditor.buildContextMenu(menu, panel.controller, panel.getSelectedStage());
    }
}
