package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu entry "Current Operations" of a system collection node: opens the operations monitor.
 */
class SysCollCurrentOpsAction extends SelectionAdapter {

    final ConnectionTreeView owner;

    SysCollCurrentOpsAction(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Same no-argument call as ServerCurrentOpsAction, so no node is passed to the operations
        // monitor.
        owner.appWindow.openCurrentOperations();
    }
}
