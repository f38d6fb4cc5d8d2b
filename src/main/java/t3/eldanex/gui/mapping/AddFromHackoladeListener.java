/*
 * Hands every selection event to the owning tab's importHackoladeModel; the event's details are
 * not read, so every widget it is attached to starts the same import.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds the units of a Hackolade model file.
 */
final class AddFromHackoladeListener extends SelectionAdapter {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;

    AddFromHackoladeListener(MainTabComposite tab, MigrationFromSqlTab owner) {
        this.tab = tab;
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.importHackoladeModel();
    }
}
