/*
 * Asks for confirmation with the tab's shell as parent. Only on a yes does it clear the static
 * history store that SqlTab keeps for all its tabs.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;

/**
 * Empties the SQL query history once the user confirms.
 */
final class ClearHistoryListener extends SelectionAdapter {
    private final SqlTab tab;

    ClearHistoryListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (Dialogs.confirm(tab.getShell(), "Clear SQL Query History", "Remove all queries from the SQL query history?")) {
            SqlTab.historyStore.clearItems();
        }
    }
}
