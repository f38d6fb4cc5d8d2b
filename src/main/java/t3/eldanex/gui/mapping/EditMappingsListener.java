/*
 * Forwards a selection on its widget to the owning MigrationFromSqlTab's openSelectedUnits; the
 * event's details are not read.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the mappings of the selected units.
 */
final class EditMappingsListener extends SelectionAdapter {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;

    EditMappingsListener(MainTabComposite tab, MigrationFromSqlTab owner) {
        this.tab = tab;
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSelectedUnits();
    }
}
