package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the statement at the caret or the selection.
 */
final class RunButtonListener extends SelectionAdapter {
    private final SqlTab tab;

    RunButtonListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs the selection if there is one, otherwise the statement at the caret.
        tab.runQuery();
    }
}
