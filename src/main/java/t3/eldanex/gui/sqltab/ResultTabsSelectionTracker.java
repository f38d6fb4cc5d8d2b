package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusTarget;

/**
 * Choosing a result tab moves the tab's focus to the results.
 */
final class ResultTabsSelectionTracker extends SelectionAdapter {
    private final SqlTab tab;

    ResultTabsSelectionTracker(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Any tab in the folder counts here, not only the Result tab.
        tab.focusedTab = FocusTarget.RESULTS_TAB;
    }
}
