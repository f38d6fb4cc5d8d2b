/*
 * Rebuilds the unit tree's context menu each time it is shown. Its edit and remove entries call
 * back into the tab and are enabled only while the tree has a selection.
 */
package t3.utils.export.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the context menu of the unit tree each time it opens: edit and remove the selected units.
 */
class UnitTreeMenuListener extends MenuAdapter {

    final ExportTab tab;
    final Menu menu;

    UnitTreeMenuListener(ExportTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Items from the previous showing are disposed first; without this, each opening would
        // append another pair.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        // The selection is read when the menu opens, so the enabled state matches what is selected
        // at that moment.
        boolean selected = !tab.unitViewer.getStructuredSelection().isEmpty();

        MenuItem edit = new MenuItem(menu, SWT.PUSH);
        edit.setText("Edit unit");
        edit.setEnabled(selected);
        edit.addListener(SWT.Selection, event -> tab.editSelectedUnits());

        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove unit");
        remove.setEnabled(selected);
        remove.addListener(SWT.Selection, event -> tab.removeSelectedUnits());
    }
}
