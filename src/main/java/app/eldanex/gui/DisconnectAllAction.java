/*
 * Disconnects the connections in the list given at construction by calling disconnectOthers with
 * an empty set of connections to keep.
 */
package app.eldanex.gui;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Disconnect All": closes every open connection of the tree.
 */
class DisconnectAllAction extends SelectionAdapter {

    final ConnectionTreeView owner;
    final List allConnections;

    DisconnectAllAction(ConnectionTreeView owner, List allConnections) {
        this.owner = owner;
        this.allConnections = allConnections;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // An empty exclusion set spares no connection.
        owner.disconnectOthers(allConnections, Collections.emptySet());
    }
}
