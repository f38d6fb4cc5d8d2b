/*
 * Menu selection listener that updates the query builder layout for the session. It uses the
 * collection tab binding when one is found, and otherwise the filter panel. With neither, the
 * selection has no effect.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.filter.FilterPanel;

class ItemRenameListener extends SelectionAdapter {
    final MainMenu window;
    ItemRenameListener(MainMenu window) {
        this.window = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        BaseCollectionTab binding = window.appWindow.findBinding(window.session);
        FilterPanel filterPanel = window.appWindow.findFilterPanel(window.session);
        if (binding != null) {
            binding.updateQueryBuilderLayout();
        } else if (filterPanel != null) {
            filterPanel.updateQueryBuilderLayout();
        }
    }
}
