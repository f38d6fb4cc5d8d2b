/*
 * Menu selection handler that tells the connection tree view to reload its connections. The tree
 * view is looked up again on every click.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadConnectionsListener extends SelectionAdapter {
    final MainMenu owner;


    ReloadConnectionsListener(MainMenu owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.appWindow.getTreeView().reloadConnections();
    }
}
