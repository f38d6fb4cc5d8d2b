package t3.utils.ui.tabs;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreeView;
import app.utils.connman.Connection;
import t3.eldanex.gui.tabs.ConnectionAwareTab;
import t3.utils.async.components.ActiveComponent;
import t3.utils.gui.ClosableTab;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;
import t3.utils.state.PersistedState;
import t3.utils.state.TabState;
import t3.utils.state.ViewDescriptor;

/**
 * A top-level tab working against one connection. Its state holds the class to restore and the
 * connection's id; a restored tab gets the connection back once it is found again.
 */
public abstract class BaseTab extends ActiveComponent implements ClosableTab {

    /** The key under which a widget's name is kept, for finding it by name. */
    public static final String WIDGET_NAME = "widgetName";

    /**
     * The saved value is the connection's UUID as a string; findConnection reads it back as one.
     */
    static final String CONNECTION_KEY = "connection";

    private Connection connection;

    protected BaseTab(Composite parent, int style) {
        this(parent, style, null);
    }

    protected BaseTab(Composite parent, int style, Connection connection) {
        super(parent, style);
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setActiveConnection(Connection connection) {
        this.connection = connection;
    }

    public void registerWidget(Widget widget, String name) {
        widget.setData(WIDGET_NAME, name);
    }

    /** Runs the registration of a listener this tab needs, such as one on connection events. */
    public void registerListener(Runnable registration) {
        registration.run();
    }

    public void saveConnectionState(PersistedState state) {
        // Without a connection no key is written, so a later restore finds no id and does nothing.
        if (connection != null) {
            state.put(CONNECTION_KEY, connection.getUuid().toString());
        }
    }

    /**
     * Finds the saved connection again and hands it to the consumer; nothing when it is gone. One
     * that the tree has not opened yet, as at a start, where the tabs come first, is handed on once
     * the tree opens it.
     */
    public void restoreConnection(PersistedState state, Consumer<Connection> onRestored) {
        Object id = state.get(CONNECTION_KEY);
        // An id whose connection is already open resolves at once.
        Connection restored = findConnection(id);
        if (restored != null) {
            connection = restored;
            onRestored.accept(restored);
        } else if (id != null) {
            ConnectionTreeView tree = AppWindow.getInstance().getTreeView();
            ConnectionAwareTab opening = new ConnectionAwareTab() {
                @Override
                public void connectionsChanged(List openConnections) {
                    // Acts only while the tab is alive and still has no connection, so onRestored
                    // is not repeated and a connection set meanwhile is never replaced.
                    Connection opened = connection == null && !isDisposed() ? findConnection(id) : null;
                    if (opened != null) {
                        connection = opened;
                        onRestored.accept(opened);
                    }
                }

                @Override
                public int connectionClosing(Connection closing, String reason) {
                    return 0;
                }

                @Override
                public void collectionPasted(Connection pastedTo, DatabaseNode database, SelectableNode collection, String type) {
                }
            };
            // The listener stays registered after a success; the guard above turns later events
            // into no-ops.
            tree.addTreeListener(opening);
            // Removed on dispose so the tree stops calling into a disposed tab.
            addDisposeListener(e -> tree.removeTreeListener(opening));
        }
    }

    protected static Connection findConnection(Object id) {
        // The id must be the UUID string saveConnectionState wrote: another type throws
        // ClassCastException, malformed text IllegalArgumentException.
        return id == null ? null : AppWindow.getInstance().getApp().findConnection(UUID.fromString((String) id), false);
    }

    /** Re-reads what the tab shows, when it is selected again; a tab with live content overrides it. */
    public void refreshContent() {
        // Marks every descendant as changed and lays them all out again.
        layout(true, true);
    }

    /** The descriptor that saves and restores this tab in the window's layout; none by default. */
    public ViewDescriptor createDescriptor() {
        return null;
    }

    /** A tab with unsaved work overrides this to ask the user. */
    public boolean canClose() {
        return true;
    }

    @Override
    public boolean confirmClose() {
        return canClose();
    }

    /**
     * The shutdown flag is ignored; the answer is the same as for closing the tab.
     */
    public boolean confirmExit(boolean isShuttingDown) {
        return canClose();
    }

    public PersistedState saveState() {
        TabState state = new TabState();
        // Base values are written first, then the connection id.
        writeBaseState(state);
        saveConnectionState(state);
        return state;
    }

    @Override
    public PersistedState getState() {
        // Each call builds a new state object.
        return saveState();
    }
}
