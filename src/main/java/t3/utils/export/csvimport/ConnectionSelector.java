package t3.utils.export.csvimport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreeView;
import app.utils.connman.Connection;
import t3.eldanex.gui.tabs.ConnectionAwareTab;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;

/**
 * A choice of the MongoDB connections open in the connection tree; the list follows the tree as
 * connections open and close.
 */
public final class ConnectionSelector extends Composite implements ConnectionAwareTab {
    private final Combo combo;
    private final List<Connection> connections = new ArrayList<>();
    private final List<Consumer<Connection>> listeners = new ArrayList<>();
    /** The id select was given while that connection was not open; it is chosen once it opens. */
    private UUID wanted;

    /**
     * The list is filled from the open connections before create picks one. The tree listener is
     * removed on dispose.
     */
    private ConnectionSelector(Composite parent, String label) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(this, SWT.NONE).setText(label + ":");
        combo = new Combo(this, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        combo.addListener(SWT.Selection, e -> fireSelection());
        ConnectionTreeView tree = AppWindow.getInstance().getTreeView();
        tree.addTreeListener(this);
        addDisposeListener(e -> tree.removeTreeListener(this));
        connectionsChanged(tree.getOpenConnections());
    }

    public static ConnectionSelector create(Composite parent) {
        return create(parent, "Target connection", true);
    }

    /** The first open connection is chosen at once when chooseFirst is set. */
    public static ConnectionSelector create(Composite parent, String label, boolean chooseFirst) {
        ConnectionSelector selector = new ConnectionSelector(parent, label);
        if (chooseFirst && !selector.connections.isEmpty()) {
            // Combo.select sends no selection event, so listeners are not told of this first
            // choice.
            selector.combo.select(0);
        }
        return selector;
    }

    public void onSelectionChanged(Consumer<Connection> listener) {
        listeners.add(listener);
    }

    /** Chooses the open connection with the id; an id not open is chosen once it opens. */
    public void select(UUID id) {
        // The id stays wanted unless an open connection matches it.
        wanted = id;
        for (int i = 0; i < connections.size(); i++) {
            if (connections.get(i).getId().equals(id)) {
                wanted = null;
                combo.select(i);
                fireSelection();
            }
        }
    }

    public void setSelection(Connection connection) {
        if (connection != null) {
            select(connection.getId());
        }
    }

    public Connection getSelectedConnection() {
        int index = combo.getSelectionIndex();
        // Combo items and the connections list are kept in the same order, so the combo's index
        // picks the connection directly.
        return index < 0 ? null : connections.get(index);
    }

    private void fireSelection() {
        Connection selected = getSelectedConnection();
        listeners.forEach(l -> l.accept(selected));
    }

    /** Keeps the chosen connection while it stays open; with none chosen, the wanted one is chosen. */
    @Override
    public void connectionsChanged(List openConnections) {
        // The tree may still report changes after this selector is gone.
        if (isDisposed()) {
            return;
        }
        // Read before the list is replaced, because the combo's index refers to the old list.
        // setItems also clears the combo's selection.
        Connection selected = getSelectedConnection();
        connections.clear();
        connections.addAll(openConnections);
        combo.setItems(connections.stream().map(Connection::getName).toArray(String[]::new));
        // Re-selects the same connection at its new position, with no event, since the choice is
        // unchanged.
        int index = connections.indexOf(selected);
        if (index >= 0) {
            combo.select(index);
        } else if (selected != null) {
            // The chosen connection closed, so the selection is now empty and listeners receive
            // null.
            fireSelection();
        } else if (wanted != null) {
            select(wanted);
        }
    }

    @Override
    public int connectionClosing(Connection connection, String reason) {
        return 0;
    }

    @Override
    public void collectionPasted(Connection connection, DatabaseNode database, SelectableNode collection, String type) {
    }
}
