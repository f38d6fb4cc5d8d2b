package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusTarget;

/**
 * The results have the tab's focus while their folder has the keyboard focus.
 */
final class ResultTabsFocusListener extends FocusAdapter {
    private final SqlTab tab;

    ResultTabsFocusListener(SqlTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        tab.focusedTab = FocusTarget.RESULTS_TAB;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Losing focus gives the tab's focus back to the top-level tab, whatever takes the
        // keyboard focus next.
        tab.focusedTab = FocusTarget.TOP_LEVEL_TAB;
    }
}
