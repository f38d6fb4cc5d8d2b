package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Builds the dataset tree's menu for the selection each time it opens.
 */
final class TreeMenuShownListener extends MenuAdapter {
    final DatasetTreePanel panel;
    final Menu menu;

    TreeMenuShownListener(DatasetTreePanel panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Rebuilt each time the menu opens, so its items match the current selection.
        panel.populateMenu(menu);
    }
}
