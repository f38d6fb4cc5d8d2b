/*
 * Holds the connection manager's logic that works on the saved items, leaving the dialogs and
 * connecting to subclasses. Each change to the stored list (add, replace, group, delete) goes
 * through the ConnectionList behind getSource and ends in refreshConnections. That call first
 * passes the accessible items to the licence restrictions, then redraws the open dialog on the UI
 * thread, or marks a refresh as pending when no dialog shell is open. Background work runs on one
 * shared pool of daemon threads.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.store.ConnectionList;
import t3.utils.connman.store.ConnectionSource;
import t3.utils.help.UiAction;

/**
 * The connection manager's work that does not depend on the dialogs: finding, storing, replacing
 * and deleting saved items, background connects, and showing the manager dialog.
 */
public abstract class ConnectionManagerBase {

    /**
     * Daemon threads, so unfinished connects do not keep the JVM alive; the decorator makes submit
     * return ListenableFuture.
     */
    private static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ConnectionManager::async");
                t.setDaemon(true);
                return t;
            }));

    /**
     * True after a refresh found no open dialog, cleared when a refresh reaches one; it is only
     * read through hasPendingRefresh.
     */
    private boolean pendingRefresh;

    protected abstract List filterAccessible(List items);

    protected abstract void openDialog(Shell parent, DialogOptions options);

    protected abstract void closeDialog();

    abstract ListenableFuture discoverReplicaSet(ConnectionConfig config, ConnectionCallback tracker);

    public abstract void createConnection(UUID groupId);

    public abstract ListenableFuture connectRecent(UUID id, Shell parentShell);

    abstract boolean editConnection(UUID id);

    abstract void cloneConnection(UUID id);

    abstract ConnectionConfig findConnection(String name);

    abstract List findConnectionsByName(String name);

    abstract String describeConnection(ConnectionConfig config, boolean compact, boolean anonymous);

    abstract String describeConnections(Collection configs, boolean compact, boolean anonymous);

    public abstract void setConnectionType(UiAction type, ConnectionConfig... configs);

    protected abstract void onConnectionsClosed(List configs);

    public abstract ConnectionRestrictions getRestrictions();

    public abstract DialogHost getDialogHost();

    public abstract ConnectionSource getSource();

    protected abstract ConnectionItem newItem();

    public abstract void closeItem(Object item);

    public abstract Future connectItem(ConnectionItem item, ConnectReason reason, ConnectionCallback cb);

    /** The saved connections, in list order. */
    public List<ConnectionConfig> getAllConnections() {
        return getSource().getItems();
    }

    /** A saved connection or group by id, or null. */
    public ConnectionItem findItem(UUID id) {
        // Connections are placed before groups, so they are matched first; an id that matches
        // nothing gives null.
        List<ConnectionItem> all = new ArrayList<>(getSource().getItems());
        all.addAll(getSource().getGroups());
        return all.stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null);
    }

    public ConnectionConfig findById(UUID id) {
        // A null id skips the search, and a group id gives null because only ConnectionConfig
        // items are returned.
        ConnectionItem item = id == null ? null : findItem(id);
        return item instanceof ConnectionConfig ? (ConnectionConfig) item : null;
    }

    public ConnectionConfig findConfig(UUID id) {
        return findById(id);
    }

    public ConnectionConfig getConnection(UUID id) {
        return findById(id);
    }

    /** The connection a shell works on, as stored with shell.setData("connection", ...). */
    protected Object connectionForShell(Shell shell) {
        // A disposed shell throws on getData, so it is checked first and gives null.
        return shell == null || shell.isDisposed() ? null : shell.getData("connection");
    }

    protected ListenableFuture runAsync(Callable task) {
        return EXECUTOR.submit(task);
    }

    public boolean hasPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * Shows the saved items again in the open manager dialog, or does so once one is open; the
     * licence limit counts the items as they are now.
     */
    public void refreshConnections() {
        // Runs before the dialog check, so the licence limit counts the current items even when no
        // dialog is open.
        getRestrictions().setItems(filterAccessible(getSource().getItems()));
        DialogHost host = getDialogHost();
        if (host == null || host.getShell() == null || host.getShell().isDisposed()) {
            pendingRefresh = true;
            return;
        }
        pendingRefresh = false;
        // asyncExec runs the redraw later on the UI thread, so this method can be called from
        // background threads. The shell is checked again because it may be disposed before the
        // task runs, and the items are read again at that time.
        host.getShell().getDisplay().asyncExec(() -> {
            if (!host.getShell().isDisposed()) {
                host.setItems(getSource().getItems(), null);
            }
        });
    }

    protected ConnectionList list() {
        // The source must be a ConnectionList; any other source makes every change method throw
        // ClassCastException.
        return (ConnectionList) getSource();
    }

    protected void storeConnection(ConnectionConfig config, int index) {
        list().add(config, index);
        refreshConnections();
    }

    protected boolean replaceConnection(ConnectionConfig config, UUID id, UUID groupId) {
        // The given group is used only when the config has none: a config already in group G keeps
        // G, and one with no group moves into groupId.
        if (config.getGroupId() == null) {
            config.setGroupId(groupId);
        }
        boolean done = list().replace(id, config);
        refreshConnections();
        return done;
    }

    /** Adds a group (folder) of connections. */
    public void createGroup(String name) {
        ConnectionItem group = new ConnectionItem();
        group.setName(name);
        list().add(group, -1);
        refreshConnections();
    }

    /** Deletes saved connections and groups. */
    public void deleteItems(Set<UUID> ids) {
        list().remove(ids);
        refreshConnections();
    }

    /**
     * Opens the manager dialog and returns the connections chosen to connect to; empty when the
     * dialog was closed otherwise.
     */
    public List<ConnectionConfig> showDialog(Shell parent) {
        // The dialog is opened first because the host read next belongs to it.
        openDialog(parent, new DialogOptions(DialogMode.MANAGE));
        try {
            DialogHost host = getDialogHost();
            host.setItems(getSource().getItems(), null);
            // Only a result of 0 returns the selection; any other result gives an empty list.
            return host.open() == 0 ? host.getSelectedConfigs() : List.of();
        } finally {
            // Runs even when setting items or opening throws, so the dialog is always released.
            closeDialog();
        }
    }
}
