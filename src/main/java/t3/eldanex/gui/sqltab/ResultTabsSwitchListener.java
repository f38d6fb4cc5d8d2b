package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tabs.TabFolder;

/**
 * Explains the current statement when the Explain tab is opened outside explain mode, and brings
 * the query code up to date when the Query Code tab is opened.
 */
final class ResultTabsSwitchListener extends SelectionAdapter {
    private final SqlTab tab;
    private final TabFolder folder;

    ResultTabsSwitchListener(SqlTab tab, TabFolder folder) {
        this.tab = tab;
        this.folder = folder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The folder can have no selection; then there is nothing to do.
        if (folder.getSelection() == null) {
            return;
        }
        // Skipped in explain mode, so switching to the tab does not run the explain a second time.
        if (folder.getSelection().getControl() == tab.explainView && !tab.explainMode) {
            tab.explainQuery();
        } else if (folder.getSelection().getControl() == tab.queryCodeView) {
            // The code is brought up to date only when its tab is shown.
            tab.queryCodeView.updateCode();
        }
    }
}
