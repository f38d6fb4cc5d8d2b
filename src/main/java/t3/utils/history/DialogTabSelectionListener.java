/*
 * Forwards selection events from the dialog's tab folder to ManagerDialog.onTabSelected, which
 * records the active sub-tab.
 */
package t3.utils.history;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DialogTabSelectionListener extends SelectionAdapter {

    final ManagerDialog dialog;


    DialogTabSelectionListener(ManagerDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.onTabSelected(event);
    }
}
