/*
 * Keeps one tab per saved task and opens the right kind of editor tab for each task type. A
 * bidirectional map ties each task's name-and-type pair to the control showing it. Every open
 * method first looks the pair up and only refocuses an existing tab; otherwise it builds a tab
 * item in the active container, fills it, adds it to the layout and records it. A dispose listener
 * on each recorded tab removes its entry, and bindTab re-keys an entry when a task is renamed. The
 * SQL tabs may first try to reconnect asynchronously, and tabs opened by openNewTab are not
 * recorded.
 */
package app.eldanex.gui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Control;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.mapping.MigrationFromSqlTab;
import t3.eldanex.gui.migrationtosql.SqlExportTab;
import t3.eldanex.gui.reschema.ReschemaTab;
import t3.datacompare.gui.DataCompareTab;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.task.CreatedTask;
import t3.task.DcsTask;
import t3.task.DataMaskingTask;
import t3.task.JsonImportTask;
import t3.task.CollectionImportTask;
import t3.task.MigrationFromSqlTask;
import t3.task.MigrationToSqlTask;
import t3.task.BsonFolderImportTask;
import t3.task.ReschemaTask;
import t3.task.BsonArchiveImportTask;
import t3.task.SqlImportTask;
import t3.task.Task;
import t3.task.TaskManager;
import t3.tasks.TaskSnapshot;
import t3.f.task.TaskAction;
import t3.f.task.TaskType2;
import mongo.utils.CollectionTarget;
import app.utils.connman.Connection;
import mongo.utils.Feature;
import mongo.utils.FeatureGate;
import t3.utils.analytics.UsageLogger;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionLocators;
import app.utils.connman.ConnectionManager;
import t3.utils.dataset.DatasetJob;
import t3.utils.export.units.DcsUnit;
import t3.utils.export.csvimport.CsvImportTab;
import t3.utils.export.csvimport.BsonFolderImportTab;
import t3.utils.export.csvimport.ImportDialog;
import t3.utils.export.csvimport.JsonImportTab;
import t3.utils.export.imports.sql.SqlImportTab;
import t3.utils.export.sources.SqlImportSource;
import t3.utils.export.tab.ExportTab;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.sqlexport.SqlExportOptions;
import t3.utils.swt.AsyncUtils;
import t3.utils.async.components.ActiveComponent;
import t3.utils.ui.layout.LayoutManager;
import t3.utils.ui.tabs.TabItemHost;
import t3.utils.ui.layout.TraversableControl;

/**
 * Single shared instance, created lazily by the first getInstance call; later calls return the
 * same object.
 */
public class TabManager {
    private static TabManager instance = null;
    private AppWindow appWindow;
    /**
     * Keys are the task's name-and-type pair, values the tab showing it. Being a BiMap, each tab
     * can stand under one key only. The inverse view lets a tab be looked up or removed by value.
     */
    private BiMap<Pair<String, String>, ActiveComponent> tabsByKey;

    /**
     * Captures AppWindow.getInstance() once; every later window lookup in this class goes through
     * this field.
     */
    private TabManager() {
        appWindow = AppWindow.getInstance();
        tabsByKey = HashBiMap.create();
    }

    public static TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
        }

        return instance;
    }

    private boolean isTabOpen(final Task task) {
        return tabsByKey.containsKey(task.getNameAndType());
    }

    private void focusTab(ActiveComponent tab) {
        // Selects and focuses only when the layout still finds a tab item for the control;
        // otherwise nothing happens.
        if (appWindow.getLayoutManager().findTabItem(tab) != null) {
            appWindow.getLayoutManager().selectTab(tab);
            tab.setFocus();
        }
    }

    /**
     * Returns true whenever the task's key is recorded, so each open method stops before building
     * a second tab for the same task.
     */
    private boolean focusExistingTab(final Task task) {
        if (isTabOpen(task)) {
            focusTab(tabsByKey.get(task.getNameAndType()));
            return true;
        }

        return false;
    }

    /** The export tab's name for {@link #bindTab}. */
    public void registerTask(ActiveComponent tab, Task task) {
        // Same effect as bindTab, with the same arguments.
        bindTab(tab, task);
    }

    /**
     * Registers the task name with this Tab (used when the name changes)
     */
    public void bindTab(ActiveComponent tab, final Task task) {
        // Looks the tab up by value, so null means this tab has never been recorded.
        Pair<String, String> oldNameAndType = tabsByKey.inverse().get(tab);

        // New tab, populate the map
        if (oldNameAndType == null) {
            tabsByKey.put(task.getNameAndType(), tab);
            // The cast requires the tab to be an SWT Control. The dispose listener is attached
            // only on this first registration, not again on renames.
            removeTabOnDispose((Control) tab);
        // Rename, update the map
        } else {
            // Example: a task of type T renamed from A to B finds (A, T), removes it and records
            // (B, T).
            Pair<String, String> newNameAndType = task.getNameAndType();

            if (!oldNameAndType.equals(newNameAndType)) {
                // The old key must go first because a BiMap put refuses a value that is already
                // bound to a different key.
                tabsByKey.remove(oldNameAndType);
                tabsByKey.put(newNameAndType, tab);
            }
        }
    }

    private void removeTabOnDispose(Control tab) {
        // Tab has been disposed
        tab.addDisposeListener(event -> tabsByKey.inverse().remove(tab));
    }

    public void openViewTab(final TaskSnapshot originalTask) {
        if (focusExistingTab(originalTask)) {
            return;
        }

        LayoutManager layoutManager = appWindow.getLayoutManager();

        TraversableControl container = layoutManager.getActiveContainer();
        TabItemHost tabItem = layoutManager.createTabItem(container, false);
        tabItem.setShowClose(true);

        // The tab loads this duplicate, cast back to TaskSnapshot, so duplicate must return one at
        // runtime; the title and the registry key still come from the original snapshot.
        final Task task = originalTask.duplicate();

        ExportTab exportTab = ExportTab.create(container, tabItem, originalTask.getName());

        exportTab.loadTask((TaskSnapshot) task);
        tabItem.setText(originalTask.getName());
        tabItem.setControl(exportTab);

        appWindow.getLayoutManager().addTabItem(tabItem);

        appWindow.onShellActivatedBasic(appWindow.getShell());

        removeTabOnDispose(exportTab);
        // Recording comes last, so if building the tab throws, nothing is left in the map.
        tabsByKey.put(originalTask.getNameAndType(), exportTab);
    }

    public void openSchemaTab(final ReschemaTask originalTask) {
        if (focusExistingTab(originalTask)) {
            return;
        }

        // The existing-tab check runs before the gate, so an already open reschema tab is
        // refocused regardless; a refused gate opens nothing.
        if (!FeatureGate.isAllowed(appWindow.getShell(), Feature.RESCHEMA)) {
            return;
        }

        LayoutManager layoutManager = appWindow.getLayoutManager();

        TraversableControl container = layoutManager.getActiveContainer();
        TabItemHost tabItem = layoutManager.createTabItem(container, false);
        tabItem.setShowClose(true);

        ReschemaTab reschemaTab = ReschemaTab.create(container, tabItem, originalTask.getName());
        // Unlike the view tab, the schema tab loads the original task object itself.
        reschemaTab.loadTask(originalTask);
        tabItem.setText(originalTask.getName());
        tabItem.setControl(reschemaTab);

        appWindow.getLayoutManager().addTabItem(tabItem);

        appWindow.onShellActivatedBasic(appWindow.getShell());

        removeTabOnDispose(reschemaTab);
        tabsByKey.put(originalTask.getNameAndType(), reschemaTab);
    }

    public void openTableTab(final CreatedTask originalTask) {
        if (focusExistingTab(originalTask)) {
            return;
        }

        LayoutManager layoutManager = appWindow.getLayoutManager();

        TraversableControl container = layoutManager.getActiveContainer();
        TabItemHost tabItem = layoutManager.createTabItem(container, false);
        tabItem.setShowClose(true);

        // The CSV tab is built from the import configuration of getCopy's result, while the title
        // and the registry key use the original task's name.
        CreatedTask task = originalTask.getCopy();

        CsvImportTab csvImportSourceTab = CsvImportTab.create(container, tabItem, task.getName(),
                                                              task.getImportConfig());
        tabItem.setText(originalTask.getName());
        tabItem.setControl(csvImportSourceTab);

        appWindow.getLayoutManager().addTabItem(tabItem);

        appWindow.onShellActivatedBasic(appWindow.getShell());

        removeTabOnDispose(csvImportSourceTab);
        tabsByKey.put(originalTask.getNameAndType(), csvImportSourceTab);
    }

    public void openCollectionImportTab(final CollectionImportTask task) {
        if (focusExistingTab(task)) {
            return;
        }

        // Building the tab is left to the app window's openJsonTab; only the returned dialog is
        // recorded here, so it can be refocused and dropped on dispose.
        ImportDialog importDialog = appWindow.openJsonTab(task);

        removeTabOnDispose(importDialog);
        tabsByKey.put(task.getNameAndType(), importDialog);
    }

    public void openBsonFolderImportTab(final BsonFolderImportTask task) {
        if (focusExistingTab(task)) {
            return;
        }

        // Building is left to the app window's openFileTab; the returned tab is recorded so later
        // opens of this task refocus it.
        BsonFolderImportTab importDialog = appWindow.openFileTab(task);

        removeTabOnDispose(importDialog);
        tabsByKey.put(task.getNameAndType(), importDialog);
    }

    /** A saved mongodump archive import: its unit (whose options name the archive) in the BSON import tab. */
    public void openBsonArchiveImportTab(final BsonArchiveImportTask task) {
        if (focusExistingTab(task)) {
            return;
        }

        // The archive opens in the folder import tab with a one-element unit list, the unit
        // source's string form, the saved connection id and a final true flag. openNewTab passes
        // that same true flag only for BSON_ARCHIVE_IMPORT.
        BsonFolderImportTab importTab = appWindow.openFileTab(task.getName(), List.of(task.getUnit()),
                task.getUnit().getSource().toString(), task.getConnectionId(), true);

        removeTabOnDispose(importTab);
        tabsByKey.put(task.getNameAndType(), importTab);
    }

    public void openBviewTab(final JsonImportTask task) {
        if (focusExistingTab(task)) {
            return;
        }

        // Both creating and adding the item go through the layout reached from the active
        // container rather than the window's layout manager.
        TraversableControl activeTabFolder = appWindow.getLayoutManager().getActiveContainer();
        LayoutManager layout = activeTabFolder.getLayout();
        TabItemHost tabItem = layout.createTabItem(activeTabFolder, false);
        tabItem.setShowClose(true);

        JsonImportTab jsonImportTab = JsonImportTab.createFromEntries(activeTabFolder, tabItem, task.getName(), task.getJsonConfig());
        tabItem.setText(task.getName());
        tabItem.setControl(jsonImportTab);

        layout.addTabItem(tabItem);

        appWindow.onShellActivatedBasic(appWindow.getShell());

        removeTabOnDispose(jsonImportTab);
        tabsByKey.put(task.getNameAndType(), jsonImportTab);
    }

    public void openSqlImportTab(final SqlImportTask task) {
        if (focusExistingTab(task)) {
            return;
        }

        if (!FeatureGate.isAllowed(appWindow.getShell(), Feature.SQL_IMPORT)) {
            return;
        }

        UsageLogger.INSTANCE.logOpenedSqlImportTab();

        // This lookup only decides whether a reconnect is worth trying. The provider handed to the
        // tab is the one the reconnect delivers, not this one.
        MetadataProvider provider = ConnectionLocators.getInstance().find(task.getUnit().getConnectionId());

        // Both reconnect callbacks end in loadSqlImportTab through AsyncUtils.asyncExec. A failed
        // reconnect passes null, which leads to the same confirm dialog as a missing locator.
        if (provider == null) {
            // No saved connection to reopen, open the tab without one
            loadSqlImportTab(task, null);
        } else {
            // Try to reopen the saved connection first, then open the tab
            appWindow.openSqlConnection(task.getUnit().getConnectionId(),
                                        p -> { AsyncUtils.asyncExec(() -> loadSqlImportTab(task, p)); },
                                        e -> { AsyncUtils.asyncExec(() -> loadSqlImportTab(task, null)); });
        }
    }

    /**
     * With no provider the user must confirm. Cancelling returns before any tab is built or
     * recorded. Confirming clears the subsetting on the source taken from the task's unit, and the
     * wizard then gets a null provider.
     */
    private void loadSqlImportTab(SqlImportTask task, @Nullable MetadataProvider provider) {
        SqlImportSource source = (SqlImportSource) task.getUnit().getSource();
        String tabName = task.getName();

        if (provider == null) {
            // No open connection is available. Ask the user whether to open the tab anyway.
            boolean res = Dialogs.confirm(appWindow.getShell(), "Failed to open SQL connection",
                                         "The SQL connection that was used when configuring this import cannot be " +
                                                 "reopened. This could be because the server is down or otherwise " +
                                                 "unreachable, or the connection details are no longer valid.\n" +
                                                 "\n" +
                                                 "Do you wish to open the import screen with this configuration " +
                                                 "anyway? The functionality will be limited until you provide a " +
                                                 "working SQL connection.", "Open anyway");

            // Not OK, nothing to do
            if (!res) {
                return;
            }

            // OK, open the wizard without the saved connection
            source.setSubsetting(null);
        }

        UsageLogger.INSTANCE.logOpenedSqlImportTab();

        TraversableControl activeTabFolder = appWindow.getLayoutManager().getActiveContainer();
        TabItemHost tabItem = appWindow.getLayoutManager().createTabItem(activeTabFolder, false);
        tabItem.setShowClose(true);
        // The title is set before the wizard control is created, since the tab item already exists
        // at this point.
        tabItem.setText(tabName);

        // Create the wizard in the tab content. We have to pass in the provider.
        SqlImportTab importTab = SqlImportTab.create(activeTabFolder, tabItem, source, tabName, provider);

        // Set the content of the tab
        tabItem.setControl(importTab);

        // Add the tab as a new tab item to the container
        appWindow.getLayoutManager().addTabItem(tabItem);

        removeTabOnDispose(importTab);
        tabsByKey.put(task.getNameAndType(), importTab);
    }

    public void openMigrationFromSqlTab(final MigrationFromSqlTask task) {
        if (focusExistingTab(task)) {
            return;
        }

        if (!FeatureGate.isAllowed(appWindow.getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        // Same reconnect pattern as openSqlImportTab, keyed on the job's connection id and gated
        // by SQL_MIGRATION.
        MetadataProvider provider = ConnectionLocators.getInstance().find(task.getJob().getConnectionId());

        if (provider == null) {
            loadMigrationFromSqlTab(task, null);
        } else {
            appWindow.openSqlConnection(task.getJob().getConnectionId(),
                                        p -> { AsyncUtils.asyncExec(() -> loadMigrationFromSqlTab(task, p)); },
                                        e -> { AsyncUtils.asyncExec(() -> loadMigrationFromSqlTab(task, null)); });
        }
    }

    /**
     * Declining the dialog opens nothing. Accepting clears the job's connection id, so the wizard
     * receives a job with no saved connection and a null provider.
     */
    private void loadMigrationFromSqlTab(MigrationFromSqlTask task, @Nullable MetadataProvider provider) {
        DatasetJob source = task.getJob();
        String tabName = task.getName();

        if (provider == null) {
            // No open connection is available. Ask the user whether to open the tab anyway.
            boolean res = Dialogs.confirm(appWindow.getShell(), "Failed to open SQL connection",
                                         "The SQL connection that was used when configuring this import cannot be " +
                                                 "reopened. This could be because the server is down or otherwise " +
                                                 "unreachable, or the connection details are no longer valid.\n" +
                                                 "\n" +
                                                 "Do you wish to open the import screen with this configuration " +
                                                 "anyway? The functionality will be limited until you provide a " +
                                                 "working SQL connection.", "Open anyway");

            // Not OK, nothing to do
            if (!res) {
                return;
            }

            // OK, open the wizard without the saved connection
            source.setConnectionId(null);
        }

        UsageLogger.INSTANCE.logOpenedMigrationFromSqlTab();

        TraversableControl activeTabFolder = appWindow.getLayoutManager().getActiveContainer();
        TabItemHost tabItem = appWindow.getLayoutManager().createTabItem(activeTabFolder, false);
        tabItem.setShowClose(true);
        tabItem.setText(tabName);

        // Create the wizard in the tab content. We have to pass in the provider.
        MigrationFromSqlTab importTab = MigrationFromSqlTab.createFromJob(activeTabFolder, tabItem, source, tabName, provider);

        // Set the content of the tab
        tabItem.setControl(importTab);

        // Add the tab as a new tab item to the container
        appWindow.getLayoutManager().addTabItem(tabItem);

        removeTabOnDispose(importTab);
        tabsByKey.put(task.getNameAndType(), importTab);
    }

    public void openMigrationToSqlTab(final MigrationToSqlTask task) {
        if (focusExistingTab(task)) {
            return;
        }

        if (!FeatureGate.isAllowed(appWindow.getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        // Uses the target unit's connection id; the SQL_MIGRATION gate is shared with migration
        // from SQL.
        MetadataProvider provider = ConnectionLocators.getInstance().find(task.getTargetUnit().getTargetConnectionId());

        if (provider == null) {
            loadMigrationToSqlTab(task, null);
        } else {
            appWindow.openSqlConnection(task.getTargetUnit().getTargetConnectionId(),
                                        p -> { AsyncUtils.asyncExec(() -> loadMigrationToSqlTab(task, p)); },
                                        e -> { AsyncUtils.asyncExec(() -> loadMigrationToSqlTab(task, null)); });
        }
    }

    private void loadMigrationToSqlTab(MigrationToSqlTask task, @Nullable MetadataProvider p) {
        SqlExportOptions targetOptions = task.getTargetUnit().getExportOptions();
        String tabName = task.getName();

        boolean connectionMissing = targetOptions.isConnectionMissing();

        // The dialog appears only when the export options report their connection missing and no
        // provider came back. If the options still hold a connection, the tab opens with a null
        // provider without asking. Accepting clears the options' connection.
        if (connectionMissing && p == null) {
            // No open connection is available. Ask the user whether to open the tab anyway.
            boolean res = Dialogs.confirm(appWindow.getShell(), "Failed to open SQL connection",
                                         "The SQL connection that was used when configuring this export cannot be " +
                                                 "reopened. This could be because the server is down or otherwise " +
                                                 "unreachable, or the connection details are no longer valid.\n" +
                                                 "\n" +
                                                 "Do you wish to open the export screen with this configuration " +
                                                 "anyway? The functionality will be limited until you provide a " +
                                                 "working SQL connection.", "Open anyway");

            // Not OK, nothing to do
            if (!res) {
                return;
            }

            // OK, open the wizard without the saved connection
            targetOptions.setConnection(null);
        }

        UsageLogger.INSTANCE.logOpenedMigrationToSqlTab();

        TraversableControl activeTabFolder = appWindow.getLayoutManager().getActiveContainer();
        TabItemHost tabItem = appWindow.getLayoutManager().createTabItem(activeTabFolder, false);
        tabItem.setShowClose(true);
        tabItem.setText(tabName);

        // Create the wizard in the tab content. We have to pass in the provider.
        SqlExportTab exportTab = SqlExportTab.create(activeTabFolder, tabItem, targetOptions, tabName, p);

        // Set the content of the tab
        tabItem.setControl(exportTab);

        // Add the tab as a new tab item to the container
        appWindow.getLayoutManager().addTabItem(tabItem);

        removeTabOnDispose(exportTab);
        tabsByKey.put(task.getNameAndType(), exportTab);
    }

    public void openDataCompareTab(final DcsTask task) {
        if (focusExistingTab(task)) {
            return;
        }

        // Both connection configs are looked up by id from the task's unit before the tab is
        // built, and whatever findConfig returns is handed to configure unchanged.
        ConnectionConfig sourceConfig = ConnectionManager.getInstance().findConfig(task.getUnit().getSourceConnectionId());
        ConnectionConfig targetConfig = ConnectionManager.getInstance().findConfig(task.getUnit().getTargetConnectionId());

        UsageLogger.INSTANCE.logOpenedDataCompareAndSync();

        TraversableControl activeTabFolder = appWindow.getLayoutManager().getActiveContainer();
        TabItemHost tabItem = appWindow.getLayoutManager().createTabItem(activeTabFolder, false);
        tabItem.setShowClose(true);
        tabItem.setText(task.getName());

        // Create the tab in the tab content.
        DataCompareTab compareTab = DataCompareTab.create(activeTabFolder, tabItem, task.getName(),
                appWindow.createTabListener());

        // Set the content of the tab
        tabItem.setControl(compareTab);

        // Add the tab as a new tab item to the container
        appWindow.getLayoutManager().addTabItem(tabItem);

        // Configure the tab only after it has been added to the container
        compareTab.configure(sourceConfig, targetConfig, task.getUnit());

        removeTabOnDispose(compareTab);
        tabsByKey.put(task.getNameAndType(), compareTab);
    }

    /**
     * Runs the tab's own execute only when the task's tab is recorded and implements TaskAction;
     * otherwise the call does nothing.
     */
    public void executeTabAction(final Task task) {
        if (isTabOpen(task)) {
            Control tab = (Control) tabsByKey.get(task.getNameAndType());
            if (tab instanceof TaskAction) {
                ((TaskAction) tab).execute();
            }
        }
    }

    public void openDataMaskingTab(final DataMaskingTask originalTask) {
        if (focusExistingTab(originalTask)) {
            return;
        }

        if (!FeatureGate.isAllowed(appWindow.getShell(), Feature.DATA_MASKING)) {
            return;
        }

        DataMaskingJob job = originalTask.getJobDefinition();
        String tabName = originalTask.getName();

        // A source connection missing from the connection manager only shows an error; the tab is
        // still built from the job afterwards.
        if (ConnectionManager.getInstance().find(job.getSourceConnectionId()) == null) {
            Dialogs.showError(appWindow.getShell(), "Failed to retrieve connection",
                            "This connection is not saved in the connection manager.");
        }

        TraversableControl activeTabFolder = appWindow.getLayoutManager().getActiveContainer();
        TabItemHost tabItem = appWindow.getLayoutManager().createTabItem(activeTabFolder, false);
        tabItem.setShowClose(true);
        tabItem.setText(tabName);

        DataMaskingTab dataMaskingTab = DataMaskingTab.createWithJob(activeTabFolder, tabItem, job, tabName);
        UsageLogger.INSTANCE.logDataMaskingOpened();

        // Set the content of the tab
        tabItem.setControl(dataMaskingTab);

        // Add the tab as a new tab item to the container
        appWindow.getLayoutManager().addTabItem(tabItem);

        removeTabOnDispose(dataMaskingTab);
        tabsByKey.put(originalTask.getNameAndType(), dataMaskingTab);
    }

    /**
     * Opens an empty tab for a new task of the type, preset with the tree selection where the
     * tab can take one.
     */
    public void openNewTab(TaskType2 type, @Nullable CollectionTarget selection) {
        // Connection, database and collection are each null when no selection is given, and each
        // factory below takes only the parts it can use. EXPORT is handed to the app window. Gated
        // types open nothing when FeatureGate refuses.
        Connection conn = selection == null ? null : selection.connection;
        String db = selection == null ? null : selection.database;
        String coll = selection == null ? null : selection.collection;
        switch (type) {
            case EXPORT:
                appWindow.onExportRequested();
                return;
            case CSV_IMPORT:
                // CSV import starts with a null configuration and the selected connection,
                // database and collection.
                openNew(type, (folder, item) -> CsvImportTab.create(folder, item, null, conn, db, coll));
                return;
            case JSON_IMPORT:
                openNew(type, (folder, item) -> JsonImportTab.create(folder, item, conn, db, coll));
                return;
            case BSON_FOLDER_IMPORT:
            case BSON_ARCHIVE_IMPORT:
                // Folder and archive imports share one factory. The last argument is true only for
                // BSON_ARCHIVE_IMPORT, and the connection id is null without a selected
                // connection.
                openNew(type, (folder, item) -> BsonFolderImportTab.create(folder, item, new ArrayList<>(),
                        null, "", conn == null ? null : conn.getId(), type == TaskType2.BSON_ARCHIVE_IMPORT));
                return;
            case MIGRATION_FROM_SQL:
                if (FeatureGate.isAllowed(appWindow.getShell(), Feature.SQL_MIGRATION)) {
                    openNew(type, (folder, item) -> MigrationFromSqlTab.create(folder, item, UUID.randomUUID(), db));
                }
                return;
            case DATA_MASKING:
                if (FeatureGate.isAllowed(appWindow.getShell(), Feature.DATA_MASKING)) {
                    // Copy groups from the tree view, when present, supply the connection and a
                    // list of name pairs. Without them, the selection's connection and an empty
                    // list are used. The raw Pair is cast element by element.
                    Pair groups = appWindow.getTreeView().getCopyGroups();
                    openNew(type, (folder, item) -> DataMaskingTab.createWithConnection(folder, item,
                            groups == null ? conn : (Connection) groups.getFirst(),
                            groups == null ? new ArrayList<>() : (List<Pair<String, String>>) groups.getSecond()));
                }
                return;
            case RESCHEMA:
                if (FeatureGate.isAllowed(appWindow.getShell(), Feature.RESCHEMA)) {
                    openNew(type, (folder, item) -> ReschemaTab.create(folder, item, type.getDescription(), conn, db, coll));
                }
                return;
            case SQL_IMPORT:
                if (FeatureGate.isAllowed(appWindow.getShell(), Feature.SQL_IMPORT)) {
                    openNew(type, (folder, item) -> SqlImportTab.createNew(folder, item, conn, db));
                }
                return;
            case MIGRATION_TO_SQL:
                if (FeatureGate.isAllowed(appWindow.getShell(), Feature.SQL_MIGRATION)) {
                    openNew(type, (folder, item) -> SqlExportTab.createNew(folder, item, conn, db, coll));
                }
                return;
            case DCS:
                openNew(type, (folder, item) -> {
                    DataCompareTab tab = DataCompareTab.create(folder, item, type.getDescription(), appWindow.createTabListener());
                    // With a collection selected, the compare tab is preconfigured to compare that
                    // namespace with itself on the same connection, with no target config. For
                    // database shop and collection orders, both namespaces are shop.orders.
                    if (coll != null) {
                        String ns = db + "." + coll;
                        tab.configure(conn.getConfig(), null, new DcsUnit(conn.getId(), conn.getId(), ns, ns));
                    }
                    return tab;
                });
                return;
            default:
                // Any other type gets a plain ImportDialog titled with the type's description and
                // a null last argument.
                openNew(type, (folder, item) -> ImportDialog.create(folder, item, type.getDescription(), null));
        }
    }

    /**
     * Creates the item in the active container, titles it with the type's description, lets the
     * factory build the control from the folder and item, then adds the item. The control is never
     * passed to bindTab or removeTabOnDispose, so it stays out of tabsByKey.
     */
    private void openNew(TaskType2 type, BiFunction<TraversableControl, TabItemHost, Control> factory) {
        TraversableControl folder = appWindow.getLayoutManager().getActiveContainer();
        TabItemHost tabItem = appWindow.getLayoutManager().createTabItem(folder, false);
        tabItem.setShowClose(true);
        tabItem.setText(type.getDescription());
        tabItem.setControl(factory.apply(folder, tabItem));
        appWindow.getLayoutManager().addTabItem(tabItem);
        appWindow.onShellActivatedBasic(appWindow.getShell());
    }

    /**
     * A task is renamed or deleted: the tab opened for it under its current name is closed, so
     * it no longer stands for a saved task.
     */
    public void reloadTab(final Task task) {
        // The lookup uses the task's current name and type; if the recorded key differs, nothing
        // is found and nothing is closed.
        ActiveComponent tab = tabsByKey.get(task.getNameAndType());
        if (tab == null) {
            return;
        }
        TabItemHost item = appWindow.getLayoutManager().findTabItem(tab);
        ((Control) tab).dispose();
        // Disposing the control just above fires the listener from removeTabOnDispose, which drops
        // the map entry. The item is disposed separately only if the layout found it and it is not
        // already gone.
        if (item != null && !item.isDisposed()) {
            item.dispose();
        }
        // A renamed task is still saved and opens again under its new name; a deleted one stays closed.
        TaskManager.getInstance().getTasks().stream().filter(t -> t.getId().equals(task.getId())).findFirst().ifPresent(Task::register);
    }
}
