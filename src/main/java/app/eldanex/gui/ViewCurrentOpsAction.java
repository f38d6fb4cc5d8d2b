package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu entry "Current Operations" of a view node: opens the operations monitor.
 */
class ViewCurrentOpsAction extends SelectionAdapter {

    final ConnectionTreeView owner;

    ViewCurrentOpsAction(ConnectionTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Goes to the main window directly; appWindow is read at selection time, not at
        // construction.
        owner.appWindow.openCurrentOperations();
    }
}
