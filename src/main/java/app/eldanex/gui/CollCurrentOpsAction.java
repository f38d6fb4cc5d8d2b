package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu entry "Current Operations" of a collection node: opens the operations monitor.
 */
class CollCurrentOpsAction extends SelectionAdapter {

    final ConnectionTreeView owner;

    CollCurrentOpsAction(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The operations monitor opens through appWindow, looked up on each selection rather than
        // cached.
        owner.appWindow.openCurrentOperations();
    }
}
