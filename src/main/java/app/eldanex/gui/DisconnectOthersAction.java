/*
 * Passes the connection list and the selected set, both fixed at construction, to the tree view's
 * disconnectOthers on each selection.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Disconnect Others": closes every open connection that is not among the selected ones.
 */
class DisconnectOthersAction extends SelectionAdapter {

    final ConnectionTreeView owner;
    final List allConnections;
    final Set selectedConnections;

    DisconnectOthersAction(ConnectionTreeView owner, List allConnections, Set selectedConnections) {
        this.owner = owner;
        this.allConnections = allConnections;
        this.selectedConnections = selectedConnections;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Disconnect All calls the same method with an empty set; here the selected connections
        // are the ones left open.
        owner.disconnectOthers(allConnections, selectedConnections);
    }
}
