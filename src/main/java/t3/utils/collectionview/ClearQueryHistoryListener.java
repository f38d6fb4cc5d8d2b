/*
 * Asks for confirmation, then empties the history shared by all collection tabs.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Empties the query history after a confirmation.
 */
class ClearQueryHistoryListener extends SelectionAdapter {
    final CollectionTabBase tab;

    ClearQueryHistoryListener(CollectionTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The history is cleared only when the user confirms; cancelling leaves it untouched.
        if (MessageDialog.openConfirm(tab.getShell(), "Clear Query History", "Remove all queries from the history?")) {
            CollectionTabBase.queryHistory.clearItems();
        }
    }
}
