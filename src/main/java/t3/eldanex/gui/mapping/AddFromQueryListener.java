/*
 * Hands every selection event to the owning tab's addCustomQuery; the event's details are not
 * read, so every widget it is attached to starts the same action.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a unit for a custom SQL query.
 */
final class AddFromQueryListener extends SelectionAdapter {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;

    AddFromQueryListener(MainTabComposite tab, MigrationFromSqlTab owner) {
        this.tab = tab;
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addCustomQuery();
    }
}
