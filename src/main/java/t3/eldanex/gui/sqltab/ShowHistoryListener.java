/*
 * Opens the tab's query history when its item is selected, the same action a plain click on the
 * history button takes.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the query history.
 */
final class ShowHistoryListener extends SelectionAdapter {
    private final SqlTab tab;

    ShowHistoryListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.openHistory();
    }
}
