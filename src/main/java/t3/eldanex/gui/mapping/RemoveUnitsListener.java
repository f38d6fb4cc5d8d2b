/*
 * Handles a button selection by calling deleteSelectedUnits on the owning migration tab; the main
 * tab is stored alongside it.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected units once the user confirms.
 */
final class RemoveUnitsListener extends SelectionAdapter {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;

    RemoveUnitsListener(MainTabComposite tab, MigrationFromSqlTab owner) {
        this.tab = tab;
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.deleteSelectedUnits();
    }
}
