package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu entry "Current Operations" of a database node: opens the operations monitor.
 */
class DbCurrentOpsAction extends SelectionAdapter {

    final ConnectionTreeView owner;

    DbCurrentOpsAction(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Opened via the main window reached through the tree view; the event is not read.
        owner.appWindow.openCurrentOperations();
    }
}
