/*
 * Holds the state shared by the BSON import tabs and turns it into mongorestore flags: the target
 * connection id, one RestoreOptions instance, the tab item and the task toolbar. Each checkbox on
 * the options page writes straight into RestoreOptions and then calls onChanged. onChanged adds a
 * trailing "*" to the tab title and queues a refresh. That refresh enables the toolbar actions
 * only when collectErrors returns an empty list. The target is stored as a UUID and resolved again
 * on every getConnection call, preferring an already open connection. saveBaseState and
 * loadSources use the same five option keys, and loadDefaults applies only when no persisted state
 * is active.
 */
package t3.utils.export.csvimport;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionManager;
import mongo.utils.ToolOption;
import t3.f.task.TaskDialog;
import t3.f.task.TaskToolbar;
import t3.mongotools.MongoRestore;
import t3.utils.async.components.ActiveComponent;
import t3.utils.export.units.ImportUnit;
import t3.utils.state.PersistedState;
import t3.utils.state.Persistable;
import t3.utils.state.State;
import t3.utils.ui.tabs.TabItemHost;

/**
 * Base of the BSON import tabs: the target connection, the mongorestore options page and the state
 * shared by folder and archive imports. Subclasses give the dump's units.
 */
abstract class ExportModel extends ActiveComponent {

    /** Tells listeners of the target connection when it changes. */
    static final class ConnectionEvents {
        /**
         * CopyOnWriteArrayList lets a listener register another listener while publish is
         * iterating, without a ConcurrentModificationException. A listener added that way is not
         * called in the current run.
         */
        private final List<Consumer<Connection>> listeners = new CopyOnWriteArrayList<>();

        void addListener(Consumer<Connection> listener) {
            listeners.add(listener);
        }

        /**
         * Calls each listener in the order it was added and passes the connection as given,
         * including null.
         */
        void publish(Connection connection) {
            listeners.forEach(l -> l.accept(connection));
        }
    }

    /** The mongorestore options chosen on the BSON options page. */
    static final class RestoreOptions {
        boolean drop;
        boolean stopOnError;
        /**
         * Starts true, so a new RestoreOptions adds no --noIndexRestore flag until the box is
         * cleared.
         */
        boolean restoreIndexes = true;
        boolean maintainInsertionOrder;
        boolean batch;

        boolean isBatch() {
            return batch;
        }
    }

    protected TabItemHost tabItem;
    protected String selectedPath;
    protected boolean unsavedChanges;
    protected MongoRestore mongoRestore;
    protected TaskDialog taskDialog;
    protected TaskToolbar taskToolbar;
    protected final ConnectionEvents connectionEvents = new ConnectionEvents();
    /**
     * One instance for the tab's whole life. The checkbox lambdas, saveBaseState and loadSources
     * all read or write its fields directly.
     */
    protected final RestoreOptions exportModel = new RestoreOptions();
    /**
     * Only the id is kept. getConnection resolves it on each call, so once the manager drops that
     * id the target becomes null.
     */
    private UUID connectionId;
    private ConnectionSelector connectionSelector;

    ExportModel(Composite parent, Object style) {
        super(parent, SWT.NONE);
    }

    protected abstract boolean isCompressed();

    public abstract List<ImportUnit> getUnits();

    /** Whether a whole database is chosen. */
    protected abstract boolean hasSources();

    /** Whether the whole dump can be restored in one run. */
    protected abstract boolean hasRestorableData();

    @Override
    public abstract State getState();

    /**
     * Returns at most one message, and only when there are no units, no whole database and no
     * restorable dump. An empty list is what lets refreshActions enable the task actions.
     */
    protected List<String> collectErrors() {
        List<String> errors = new ArrayList<>();
        if (getUnits().isEmpty() && !hasSources() && !hasRestorableData()) {
            errors.add("Nothing is selected to import");
        }
        return errors;
    }

    protected void setConnectionId(UUID id) {
        this.connectionId = id;
    }

    /** The target connection, open when it is connected. */
    protected Connection getConnection() {
        // A null id and an id the manager no longer knows both give null, before the app's open
        // connections are searched.
        if (connectionId == null || ConnectionManager.getInstance().find(connectionId) == null) {
            return null;
        }
        // Prefers the open connection. Otherwise each call wraps the stored config in a new
        // Connection, so two calls can return different objects.
        Connection open = AppWindow.getInstance().getApp().findConnection(connectionId, false);
        return open != null ? open : new Connection(ConnectionManager.getInstance().find(connectionId));
    }

    protected Connection getTargetConnection() {
        return getConnection();
    }

    /** Adds the target connection chooser, starting on the given connection or else the first open one. */
    protected void bindConnection(Composite parent, Connection initial) {
        connectionSelector = ConnectionSelector.create(parent);
        // With a null initial connection, the selector keeps whatever it chose while it was being
        // built.
        if (initial != null) {
            connectionSelector.select(initial.getId());
        }
        // Later selections only reach the connectionEvents listeners. connectionId changes
        // afterwards only if a listener calls onConnectionChanged.
        connectionSelector.onSelectionChanged(connectionEvents::publish);
        // The choice the selector made while it was built is the target too.
        Connection chosen = connectionSelector.getSelectedConnection();
        if (chosen != null) {
            connectionId = chosen.getId();
        }
    }

    protected void onConnectionChanged(Connection connection) {
        // A null connection clears the target. In both cases the tab counts as unsaved, but
        // without the "*" and action refresh that onChanged performs.
        connectionId = connection == null ? null : connection.getId();
        unsavedChanges = true;
    }

    protected void restoreConnection(PersistedState state, Consumer<Connection> onRestored) {
        // Reads the string written by saveConnectionId. UUID.fromString throws
        // IllegalArgumentException on a malformed value.
        String id = (String) state.get("connectionId");
        connectionId = id == null ? null : UUID.fromString(id);
        // The selector exists only after bindConnection. Before that, only the id is set and
        // nothing on screen changes.
        if (connectionSelector != null && connectionId != null) {
            connectionSelector.select(connectionId);
        }
        // onRestored receives null when the saved id is absent or unknown to the manager.
        onRestored.accept(getConnection());
    }

    protected void saveConnectionId(PersistedState state) {
        state.put("connectionId", connectionId == null ? null : connectionId.toString());
    }

    /**
     * These key names must match the ones loadSources reads.
     */
    protected void saveBaseState(PersistedState state) {
        writeBaseState(state);
        state.put("drop", exportModel.drop);
        state.put("stopOnError", exportModel.stopOnError);
        state.put("restoreIndexes", exportModel.restoreIndexes);
        state.put("maintainInsertionOrder", exportModel.maintainInsertionOrder);
        state.put("batch", exportModel.batch);
    }

    /** Applies the restore options of the state being restored. */
    protected void loadSources() {
        PersistedState state = Persistable.getActive();
        // "drop" serves as the marker that the state holds restore options. Without it, the
        // current values stay as they are.
        if (state != null && state.get("drop") != null) {
            exportModel.drop = (Boolean) state.get("drop");
            exportModel.stopOnError = (Boolean) state.get("stopOnError");
            exportModel.restoreIndexes = (Boolean) state.get("restoreIndexes");
            exportModel.maintainInsertionOrder = (Boolean) state.get("maintainInsertionOrder");
            exportModel.batch = (Boolean) state.get("batch");
        }
    }

    /** A new import stops at the first error and restores indexes. */
    protected void loadDefaults() {
        // Only a new import, with no active persisted state, gets these values. A restored import
        // keeps what loadSources set.
        if (Persistable.getActive() == null) {
            exportModel.stopOnError = true;
            exportModel.restoreIndexes = true;
        }
    }

    protected void initSelectionState() {
        loadDefaults();
    }

    /** The options every unit passes to mongorestore. */
    protected List<ToolOption> collectBaseOptions() {
        // Example: a compressed dump with drop and stopOnError set yields [--gzip, --drop,
        // --stopOnError], in that order. restoreIndexes and batch are not read here.
        List<ToolOption> options = new ArrayList<>();
        if (isCompressed()) {
            options.add(new ToolOption("--gzip", null));
        }
        if (exportModel.drop) {
            options.add(new ToolOption("--drop", null));
        }
        if (exportModel.stopOnError) {
            options.add(new ToolOption("--stopOnError", null));
        }
        if (exportModel.maintainInsertionOrder) {
            options.add(new ToolOption("--maintainInsertionOrder", null));
        }
        return options;
    }

    protected List<ToolOption> collectIndexOptions() {
        List<ToolOption> options = new ArrayList<>();
        // Only the unchecked case adds a flag, so a checked box leaves index restoring to
        // mongorestore's default.
        if (!exportModel.restoreIndexes) {
            options.add(new ToolOption("--noIndexRestore", null));
        }
        return options;
    }

    /** Options of a restore of the whole dump at once. */
    protected List<ToolOption> collectRestoreOptions() {
        // Returns a new empty list on each call, so callers may add to it.
        return new ArrayList<>();
    }

    /** The page of mongorestore options. */
    protected Composite createBsonOptions(Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(new GridLayout(1, false));
        // Each box starts from the option's current value. The page must therefore be built after
        // loadSources or loadDefaults to show those values.
        option(page, "Drop each collection before it is restored (--drop)", exportModel.drop, v -> exportModel.drop = v);
        option(page, "Stop at the first error (--stopOnError)", exportModel.stopOnError, v -> exportModel.stopOnError = v);
        option(page, "Restore indexes", exportModel.restoreIndexes, v -> exportModel.restoreIndexes = v);
        option(page, "Keep the insertion order (--maintainInsertionOrder)", exportModel.maintainInsertionOrder, v -> exportModel.maintainInsertionOrder = v);
        option(page, "Run mongorestore once per database or collection", exportModel.batch, v -> exportModel.batch = v);
        return page;
    }

    private void option(Composite page, String text, boolean selected, Consumer<Boolean> setter) {
        Button button = new Button(page, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        // The setter runs before onChanged, so collectErrors and the toolbar refresh see the new
        // value.
        button.addListener(SWT.Selection, e -> {
            setter.accept(button.getSelection());
            onChanged();
        });
    }

    /** Marks the tab as changed and updates its actions. */
    protected void onChanged() {
        // Skipped once unsavedChanges is already true, so a change made after onConnectionChanged
        // adds no "*". The endsWith check prevents a second "*".
        if (!unsavedChanges && tabItem != null && !tabItem.isDisposed() && !tabItem.getText().endsWith("*")) {
            tabItem.setText(tabItem.getText() + "*");
        }
        unsavedChanges = true;
        refreshActions();
    }

    /** Enables the task actions when nothing prevents the import; queued, as the folder tab asks while it is built. */
    protected void refreshActions() {
        // The task is queued, so the toolbar is checked only when it runs, since by then it may
        // not exist yet or may already be disposed.
        t3.utils.swt.AsyncUtils.asyncExec(this, () -> {
            if (taskToolbar != null && !taskToolbar.isDisposed()) {
                taskToolbar.setActionsEnabled(collectErrors().isEmpty());
            }
        });
    }

    protected void refreshState() {
        refreshActions();
    }
}
