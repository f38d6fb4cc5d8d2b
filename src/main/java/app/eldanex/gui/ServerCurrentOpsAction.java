package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu entry "Current Operations" of a connection node: opens the operations monitor.
 */
class ServerCurrentOpsAction extends SelectionAdapter {

    final ConnectionTreeView owner;

    ServerCurrentOpsAction(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Shares openCurrentOperations with the main menu's OpenCurrentOperationsAction; the event
        // is not inspected.
        owner.appWindow.openCurrentOperations();
    }
}
