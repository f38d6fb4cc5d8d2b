package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds units for tables the user picks from the source connection.
 */
final class AddFromTableListener extends SelectionAdapter {
    final MainTabComposite tab;
    final MigrationFromSqlTab owner;

    AddFromTableListener(MainTabComposite tab, MigrationFromSqlTab owner) {
        this.tab = tab;
        this.owner = owner;
    }

    /**
     * Whatever the event holds, any selection starts table picking on the owning tab.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addTablesFromSql();
    }
}
