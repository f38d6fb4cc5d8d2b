package t3.eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.prefs.Preferences;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexModel;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionLocators;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectReason;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionRestrictions;
import app.utils.connman.ProgressTrackerDialog;
import app.utils.connman.ConnectionType;
import mongo.utils.NamedThread;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.importexport.ImportExportService;
import t3.utils.progress.ProgressTask;
import t3.utils.swt.AsyncUtils;
import t3.utils.jobs.core.ResultJob;
import t3.utils.jobs.core.WorkJob;
import t3.utils.indexes.IndexCollationReader;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.DatabaseBoundNode;
import t3.utils.opentree.ConnectionNode;
import t3.utils.opentree.DataContext;
import t3.utils.opentree.DatabaseNode;

/**
 * The connections of the main window: connecting, the open-connections tree's nodes,
 * disconnecting and refreshing, and the jobs the tree starts on a server (rename, copy,
 * users and functions, index builds).
 */
public class AppController {

    /**
     * Recent ids are kept as one comma-joined string of UUIDs in the user preferences.
     */
    private static final String RECENT_KEY = "recentConnections";
    /**
     * At most this many ids are kept; older ones fall off the end.
     */
    private static final int MAX_RECENT = 10;

    final AppWindow appWindow;

    /**
     * This same list is the tree's input, so changes show after refreshView. addConnection keeps
     * one node per saved connection id.
     */
    private final List<ConnectionNode> connectionNodes = new ArrayList<>();
    private final EventSource<Consumer<ConnectionRestrictions>> connectionEvents = new EventSource<>();
    private final Preferences prefs = Preferences.userNodeForPackage(AppController.class);
    private final UserService userService = new UserService();
    private final FunctionService functionService = new FunctionService();
    private final PipelineRunner taskRunner;
    private final ImportExportService importExport;

    public AppController(AppWindow appWindow) {
        this.appWindow = appWindow;
        // attach runs before importExport and taskRunner are assigned, so both are still null at
        // that point.
        appWindow.attach(this);
        importExport = new ImportExportService(appWindow.getTaskManager(), ConnectionManager.getInstance()::find, appWindow::getShell);
        // Must follow importExport, which it takes.
        taskRunner = new PipelineRunner(importExport);
    }

    /** Shows the open connections in the tree; the tree starts with none. */
    public void initializeConnections() {
        appWindow.getTreeView().setInput(connectionNodes);
    }

    /** Reads the saved connections. */
    public void loadConnections() {
        getConnectionManager().getConnectionList().load();
    }

    public ConnectionManager getConnectionManager() {
        return ConnectionManager.getInstance();
    }

    public ConnectionManager getConnectionRegistry() {
        return getConnectionManager();
    }

    /** The tree's top-level nodes, one per open connection. */
    public List<ConnectionNode> getConnectionNodes() {
        return connectionNodes;
    }

    public EventSource<Consumer<ConnectionRestrictions>> getConnectionEvents() {
        return connectionEvents;
    }

    public UserService getUserService() {
        return userService;
    }

    public FunctionService getFunctionService() {
        return functionService;
    }

    /** Runs imports, exports and copies between collections, reporting to the window's progress view. */
    public ImportExportService getImportExport() {
        return importExport;
    }

    public PipelineRunner getTaskRunner() {
        return taskRunner;
    }

    /** Closes every open connection at shutdown. */
    public void dispose() {
        // Iterates a copy, so connectionNodes may change while connections close.
        new ArrayList<>(connectionNodes).forEach(n -> n.getConnection().close());
        connectionNodes.clear();
    }

    private Shell shell() {
        return appWindow.getShell();
    }

    // ---- connecting --------------------------------------------------------------------------

    /** The connection manager; the connections chosen there are connected. */
    public void showPanel(boolean show) {
        if (show) {
            // Each connection chosen in the manager is connected in turn.
            for (ConnectionConfig cfg : getConnectionManager().showDialog(shell())) {
                connectFromManager(cfg);
            }
        }
    }

    /**
     * Connects a choice of the connection manager the way the manager records it (last access,
     * open count), with its progress dialog; an open one is only selected.
     */
    private void connectFromManager(ConnectionConfig cfg) {
        Connection open = findOpenConnection(cfg.getId());
        if (open != null) {
            appWindow.getTreeView().selectConnection(open);
            return;
        }
        ProgressTrackerDialog tracker = getConnectionManager().createProgressDialog(shell());
        tracker.setConnection(cfg);
        ListenableFuture<?> future = getConnectionManager().connectAsync(cfg, ConnectReason.CONNECTION_MANAGER, tracker);
        // With a null future nothing is added, and the tracker is never opened.
        if (future == null) {
            return;
        }
        // directExecutor runs the listener on the thread that completes the future. asyncExec then
        // moves the tree change to the UI thread.
        future.addListener(() -> {
            try {
                Connection connection = (Connection) future.get();
                if (connection != null) {
                    AsyncUtils.asyncExec(() -> addConnection(connection, true));
                }
            } catch (Exception e) {
                Logger.warn(e, "Not connected to {}", cfg.getName());
            }
        }, MoreExecutors.directExecutor());
        tracker.open();
    }

    public void showConnectionManager(boolean show) {
        showPanel(show);
    }

    /** Opens the Connection Manager with the editor for a new saved connection over it, as its New Connection does. */
    public void newConnection() {
        // Queued until the UI thread next reads events, which happens once the manager dialog
        // opened below is running, so the editor comes up over it.
        AsyncUtils.asyncExec(() -> getConnectionManager().createConnection(null));
        showPanel(true);
    }

    /** Connects the saved connection and adds it to the tree; an open one is only selected. */
    public void connect(UUID id, boolean select) {
        Connection open = findOpenConnection(id);
        if (open != null) {
            appWindow.getTreeView().selectConnection(open);
            return;
        }
        getConnectionManager().connectById(id, shell(), (original, connection) -> {
            if (connection != null) {
                addConnection(connection, select);
            }
        });
    }

    public void connect(UUID id, boolean select, boolean quiet) {
        connect(id, select);
    }

    private void addConnection(Connection connection, boolean select) {
        // The same saved connection may have been opened while this one connected (the tree
        // restoring it at start, say); it keeps its one node and the newer connection is closed.
        Connection open = findOpenConnection(connection.getConfig().getId());
        if (open != null) {
            if (open != connection) {
                connection.close();
            }
            return;
        }
        ConnectionNode node = new ConnectionNode(connection);
        connectionNodes.add(node);
        // Each new connection moves its id to the front of the recent list.
        rememberRecent(connection.getConfig().getId());
        appWindow.getTreeView().refreshView(true);
        if (select) {
            appWindow.getTreeView().selectConnection(connection);
        }
    }

    /** The open connection with the saved connection's id, or null. */
    public Connection findOpenConnection(UUID id) {
        for (ConnectionNode n : connectionNodes) {
            if (n.getConnection().getConfig().getId().equals(id)) {
                return n.getConnection();
            }
        }
        return null;
    }

    /** The saved connections that are open in the tree now. */
    public Collection<ConnectionConfig> getOpenableConnections() {
        List<ConnectionConfig> list = new ArrayList<>();
        connectionNodes.forEach(n -> list.add(n.getConnection().getConfig()));
        return list;
    }

    /**
     * The open connection with the id; when none is open and connect is set, a new connection
     * is made (off the tree) and returned, or null when that fails.
     */
    public Connection getConnection(UUID id, boolean connect) {
        Connection open = findOpenConnection(id);
        // A null id finds no open connection and returns null.
        if (open != null || id == null || !connect) {
            return open;
        }
        ConnectionConfig cfg = getConnectionManager().find(id);
        if (cfg == null) {
            return null;
        }
        try {
            // A connection made here is not added to the tree, so findOpenConnection never returns
            // it.
            return getConnectionManager().getConnector().connect(cfg);
        } catch (Exception e) {
            Logger.warn(e, "Cannot connect to {}", cfg.getName());
            return null;
        }
    }

    public Connection getConnection(UUID id, boolean connect, boolean showProgress) {
        return getConnection(id, connect);
    }

    public Connection findConnection(UUID id, boolean connect) {
        return getConnection(id, connect);
    }

    /** Lets the user pick a saved connection and returns it connected, or null. */
    public Connection chooseConnection(boolean connectedOnly) {
        ConnectionConfig cfg = getConnectionManager().selectConnection(shell());
        return cfg == null ? null : getConnection(cfg.getId(), true);
    }

    /** A copy of the saved connection (with a new id) that reaches only the member. */
    private static ConnectionConfig directTo(ConnectionConfig base, ConnectionEntry member) {
        // A blank config gives the copy its own id, so it does not clash with the base in the
        // tree.
        ConnectionConfig cfg = ConnectionConfig.createBlank();
        cfg.copyFrom(base, false);
        // Standalone, so the driver talks to this member only and not to the whole replica set.
        cfg.setConnectionType(ConnectionType.STANDALONE);
        cfg.setStandaloneAddress(member);
        cfg.setName(base.getName() + " (" + member + ")");
        return cfg;
    }

    /** Opens a second tree entry connected straight to the selected replica set member. */
    public void connectDirect(DataContext member) {
        // Only a ServerNode carries a member address; any other node does nothing.
        ConnectionEntry address = member instanceof t3.utils.opentree.ServerNode
                ? ((t3.utils.opentree.ServerNode) member).getMemberAddress() : null;
        if (address == null) {
            return;
        }
        ConnectionConfig cfg = directTo(member.getConnection().getConfig(), address);
        getConnectionManager().connectWith(cfg, shell(), (original, connection) -> {
            if (connection != null) {
                addConnection(connection, true);
            }
        });
    }

    public void disconnect(Connection connection) {
        // Tabs close and listeners hear of it while the connection is still open; it is closed
        // last.
        appWindow.getTreeView().disposeOpenTabs(connection, "disconnect");
        connectionNodes.removeIf(n -> n.getConnection() == connection);
        appWindow.getConnectionEvents().forEach(l -> l.connectionClosed(connection));
        getConnectionManager().closeConnection(connection);
        appWindow.getTreeView().refreshView(false);
    }

    // ---- recent connections ------------------------------------------------------------------

    private void rememberRecent(UUID id) {
        // Splitting "" gives [""], and removing "" drops it. Removing the id and adding it at 0
        // moves it to the front: "b,a" with a becomes "a,b".
        List<String> ids = new ArrayList<>(List.of(prefs.get(RECENT_KEY, "").split(",")));
        ids.remove("");
        ids.remove(id.toString());
        ids.add(0, id.toString());
        prefs.put(RECENT_KEY, String.join(",", ids.subList(0, Math.min(MAX_RECENT, ids.size()))));
        fireConnectionsChanged();
    }

    /** The saved connections connected to last, most recent first. */
    public Collection<ConnectionConfig> getRecentConnections() {
        List<ConnectionConfig> list = new ArrayList<>();
        for (String id : prefs.get(RECENT_KEY, "").split(",")) {
            // Empty entries and ids whose saved connection is gone are skipped.
            ConnectionConfig cfg = id.isEmpty() ? null : getConnectionManager().find(UUID.fromString(id));
            if (cfg != null) {
                list.add(cfg);
            }
        }
        return list;
    }

    public void clearRecentConnections() {
        prefs.remove(RECENT_KEY);
        fireConnectionsChanged();
    }

    private void fireConnectionsChanged() {
        ConnectionRestrictions restrictions = getConnectionManager().getRestrictions();
        connectionEvents.forEach(l -> l.accept(restrictions));
    }

    // ---- refreshing --------------------------------------------------------------------------

    /** Drops what the node has loaded and shows it again, so it is read anew from the server. */
    public void refresh(Connection connection, Object node) {
        // A String node stands for a database name; any other node refreshes the whole connection.
        String db = node instanceof DatabaseNode ? ((DatabaseNode) node).getName()
                : node instanceof DatabaseBoundNode ? ((DatabaseBoundNode) node).getDatabaseName()
                : node instanceof String ? (String) node : null;
        if (db == null) {
            refreshConnection(connection);
        } else {
            // The reload callback may run off the UI thread, so the tree work is queued with
            // asyncExec.
            connection.loadDatabase(db, true, r -> AsyncUtils.asyncExec(() -> {
                // the folders keep their items until rebuilt from the reloaded names
                if (node instanceof DatabaseBoundNode) {
                    ((DatabaseBoundNode) node).getDatabase().loadFolders(f -> { });
                }
                appWindow.getTreeView().refreshView(false);
            }));
        }
    }

    /** Reloads the connection's databases; a dropped connection is reconnected first. */
    public void refreshConnection(Connection connection) {
        getConnectionManager().refreshConnection(connection, null, (original, refreshed) -> {
            // When no new connection comes back, the original is kept and its cache still cleared.
            Connection current = refreshed != null ? refreshed : original;
            current.getCache().invalidateAll();
            for (int i = 0; i < connectionNodes.size(); i++) {
                // A node is replaced only when the connection object changed. The node stays at
                // the same index, so the tree keeps its order.
                if (connectionNodes.get(i).getConnection() == original && current != original) {
                    connectionNodes.set(i, new ConnectionNode(current));
                }
            }
            appWindow.getTreeView().refreshView(false);
        });
    }

    /** Refreshes the open connection with the saved id, when it is open. */
    public void refreshConnection(UUID id) {
        Connection open = findOpenConnection(id);
        if (open != null) {
            refreshConnection(open);
        }
    }

    // ---- jobs on the server ------------------------------------------------------------------

    /** Runs the work off the UI thread, then the result job on it with any error set. */
    static void run(WorkJob work, ResultJob result) {
        // The result job always runs on the UI thread, after the work has finished or failed;
        // setError has already been called when the work failed.
        new NamedThread(() -> {
            try {
                work.doWork();
            } catch (Exception e) {
                result.setError(e);
            }
            appWindowShell().getDisplay().asyncExec(result::run);
        }, "AppController::job").start();
    }

    private static Shell appWindowShell() {
        return AppWindow.getInstance().getShell();
    }

    /** Adds a database node to the connection; it lasts until a collection is created in it. */
    public void addDatabase(Connection connection) {
        AddDatabaseDialog d = new AddDatabaseDialog(shell(), "");
        if (d.open() != Window.OK) {
            return;
        }
        // Only the tree's name list changes; nothing is sent to the server.
        List<String> names = new ArrayList<>(connection.getDatabaseNames());
        names.add(d.getValue().trim());
        connection.setDatabaseNames(names);
        appWindow.getTreeView().refreshView(true);
    }

    public void renameCollection(Connection connection, DatabaseNode database, CollectionNode collection, String newName) {
        run(new RenameCollectionTask(this, connection, database, collection, newName),
                new RenameCollectionCallback(this, connection, database, collection, newName));
    }

    /** Reads the collation of an index and hands it to the callback on the UI thread. */
    public void showIndexInfo(Connection connection, String database, String collection, String index,
            Function<IndexCollationReader, ?> callback) {
        // A one-element array hands the index read by the work job to the result job.
        IndexCollationReader[] results = new IndexCollationReader[1];
        run(new LoadIndexInfoTask(this, results, connection, database, collection, index),
                new ShowIndexInfoTask(this, results, callback));
    }

    /**
     * Copies collections (all of the database when names is null) with their documents and
     * indexes into the target database; views are re-created as views.
     */
    public void copyCollections(Connection source, String database, List<String> names, DatabaseNode target) {
        new NamedThread(() -> {
            try {
                // With names null every collection name is listed from the server, views included.
                List<String> colls = names != null ? names
                        : source.getDatabase(database).listCollectionNames().into(new ArrayList<>());
                for (String coll : colls) {
                    // Each collection keeps its name in the target database.
                    copy(source, database, coll, target.getConnection(), target.getName(), coll, ExportInsertionMethod.INSERT);
                }
            } catch (Exception e) {
                Logger.warn(e, "Paste failed");
                appWindowShell().getDisplay().asyncExec(() ->
                        t3.utils.gui.dialogs.Dialogs.showError(shell(), "Paste", e.getMessage()));
            }
            // The target is refreshed after success and failure alike.
            appWindowShell().getDisplay().asyncExec(() -> refresh(target.getConnection(), target));
        }, "AppController::paste").start();
    }

    /** Pastes a collection into another one: documents with the same _id are overwritten. */
    public void copyDocuments(Connection source, String database, String collection, CollectionNode target) {
        copy(source, database, collection, target.getConnection(), target.getDatabaseName(), target.getName(),
                ExportInsertionMethod.OVERWRITE_EXISTING);
        appWindow.showTaskView();
    }

    private void copy(Connection source, String db, String coll, Connection target, String targetDb, String targetColl,
            ExportInsertionMethod method) {
        // When this returns true nothing more is copied; otherwise the documents go through a task
        // in the task view.
        if (CollectionCopy.copyViewOrIndexes(source, db, coll, target, targetDb, targetColl)) {
            return;
        }
        ProgressTask sink = appWindow.getTaskManager().newTask().title("Copy " + db + "." + coll).cancellable(true).build();
        importExport.copyCollection(source, db, coll, sink, target, targetDb, targetColl, method, false, false);
    }

    /** Runs an admin command on the connection, or straight on one member of it when one is given. */
    public Document runOnServer(Connection connection, ConnectionEntry member, Document command) {
        if (member == null) {
            return connection.getDatabase("admin").runCommand(command);
        }
        Connection direct;
        try {
            // A separate connection to the member is used for this one command.
            direct = getConnectionManager().getConnector().connect(directTo(connection.getConfig(), member));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot connect to " + member + ": " + e.getMessage(), e);
        }
        try {
            return direct.getDatabase("admin").runCommand(command);
        } finally {
            direct.close();
        }
    }

    /**
     * Builds the index of the editor's definition; with recreate the index of the original name
     * is dropped first. Progress messages and a failure go to the callbacks on the UI thread.
     */
    public void buildIndex(Connection connection, String database, String collection, IndexCollationReader definition,
            boolean recreate, String originalIndexName, Function<String, Void> onProgress, Consumer<Throwable> onError) {
        // asyncExec keeps the order, so the messages reach onProgress in the order they were sent.
        Consumer<String> progress = msg -> appWindowShell().getDisplay().asyncExec(() -> onProgress.apply(msg));
        new NamedThread(() -> {
            try {
                MongoCollection<Document> coll = connection.getDatabase(database).getCollection(collection);
                IndexModel model = new IndexModel(definition.toKeys(), definition.toOptions());
                if (recreate && originalIndexName != null) {
                    progress.accept("Dropping index " + originalIndexName + " ...");
                    // Dropped before the build so that the name is free. When createIndexes then
                    // fails, the dropped index stays dropped.
                    coll.dropIndex(originalIndexName);
                }
                progress.accept("Building index " + model.getOptions().getName() + " ...");
                coll.createIndexes(List.of(model));
                progress.accept("Index built.");
                // Refreshing by database name re-reads that database's nodes.
                appWindowShell().getDisplay().asyncExec(() -> refresh(connection, database));
            } catch (Exception e) {
                // A failure of either the drop or the build ends up here.
                appWindowShell().getDisplay().asyncExec(() -> onError.accept(e));
            }
        }, "AppController::buildIndex").start();
    }

    /** Opens the saved SQL connection with the id; the callbacks hear the outcome. */
    public void openSqlConnection(UUID id, Consumer<MetadataProvider> onOpened, Consumer<Exception> onError) {
        new NamedThread(() -> {
            try {
                MetadataProvider provider = ConnectionLocators.getInstance().find(id);
                if (provider == null) {
                    throw new IllegalStateException("The SQL connection is no longer saved");
                }
                provider.connect();
                // Both callbacks run on this background thread, not the UI thread. An exception
                // thrown by onOpened also reaches onError.
                onOpened.accept(provider);
            } catch (Exception e) {
                onError.accept(e);
            }
        }, "AppController::sqlConnection").start();
    }
}
