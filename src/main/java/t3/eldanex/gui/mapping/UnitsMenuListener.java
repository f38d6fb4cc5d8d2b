/*
 * Rebuilds the unit table's context menu every time it opens and enables each entry from the state
 * at that moment. Edit, bulk edit and remove need at least one selected unit, and the two add
 * entries need an open source connection. Each entry calls a method of the migration tab.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The context menu of the unit table, built for the current selection when it opens.
 */
final class UnitsMenuListener extends MenuAdapter {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;
    private final Menu menu;

    UnitsMenuListener(MainTabComposite tab, MigrationFromSqlTab owner, Menu menu) {
        this.tab = tab;
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Items from the previous opening are disposed first; otherwise each opening would append
        // another copy of every entry.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        boolean selected = !owner.getSelectedUnits().isEmpty();
        add("Edit mappings", selected, owner::openSelectedUnits);
        add("Bulk edit...", selected, owner::bulkEditUnits);
        new MenuItem(menu, SWT.SEPARATOR);
        add("Add from source table...", owner.getConnection() != null, owner::addTablesFromSql);
        add("Add from custom SQL query...", owner.getConnection() != null, owner::addCustomQuery);
        new MenuItem(menu, SWT.SEPARATOR);
        add("Remove", selected, owner::deleteSelectedUnits);
    }

    private void add(String text, boolean enabled, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addListener(SWT.Selection, event -> action.run());
    }
}
