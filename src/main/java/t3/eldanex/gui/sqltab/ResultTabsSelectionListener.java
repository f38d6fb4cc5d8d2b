package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows a result that is waiting when the Result tab comes to the front.
 */
final class ResultTabsSelectionListener extends SelectionAdapter {
    private final SqlTab tab;

    ResultTabsSelectionListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Choosing any other tab leaves a waiting result unshown until Result is chosen.
        if (e.item == tab.resultTab) {
            tab.showResults();
        }
    }
}
