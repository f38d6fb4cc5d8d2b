/*
 * Provides an editor tab for a job that imports SQL tables or custom SQL queries as import units.
 * The user connects a source, adds units, edits each unit's mapping in a closable sub-tab, and
 * runs all or only the selected units. A task dialog built in createContents calls back into this
 * tab to validate, snapshot and run the job. Its result becomes savedJob, the baseline that
 * isJobModified compares against to put an asterisk in the title. Connecting replaces the shared
 * metadata cache and checks that the units' tables and queries still resolve; disconnecting
 * cancels any metadata load and clears that cache. Background work runs on single-thread executors
 * and returns to the UI thread through AsyncUtils.asyncExec, while captureState and the TabState
 * constructor save and rebuild the tab.
 */
package t3.eldanex.gui.mapping;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.lic.License;
import t3.common.lic.limits.LicenseLimits;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TabManager;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.metadata.ForeignKey;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.task.MigrationFromSqlTask;
import t3.f.task.TaskAction;
import t3.f.task.TaskBuilder;
import t3.f.task.TaskDialog;
import t3.f.task.TaskDialogs;
import t3.f.task.TaskToolbar;
import t3.f.task.TaskType;
import t3.f.task.UnsavedChangesDialog;
import mongo.utils.CollectionUtils;
import mongo.utils.FutureCallbacks;
import mongo.utils.InsertionMode;
import mongo.utils.Links;
import mongo.utils.NamedThread;
import t3.utils.swt.TextUtils;
import app.utils.connman.ProgressDialog;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.DataTree;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.DatasetCache;
import t3.utils.dataset.DatasetJob;
import t3.utils.dataset.DatasetTreeBuilder;
import t3.utils.dataset.HackoladeEntity;
import t3.utils.dataset.ImportUnit;
import t3.utils.dataset.TableDataset;
import t3.utils.dataset.ValidationMessage;
import t3.utils.ai.validation.ErrorAnalyzer;
import t3.utils.ai.validation.ErrorChecker;
import t3.utils.ai.validation.ErrorCheckerFactory;
import t3.utils.export.csvimport.ConnectionSelector;
import t3.utils.export.panels.ExportPanel;
import t3.utils.editor.ExportFormatType;
import t3.utils.gui.ClosableTab;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.OptionDialog;
import t3.utils.gui.dialogs.Severity;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateBag;
import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.TabState;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.TabFolder;
import t3.utils.tabs.ToolBarFactory;
import t3.utils.swt.tabs.BaseTabComposite;
import t3.utils.swt.tabs.TabItemHolder;
import t3.utils.ui.tabs.TabItemHost;
import t3.utils.tutorial.TutorialPanel;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tutorial.TutorialHost;

public final class MigrationFromSqlTab extends BaseTabComposite implements TaskAction, TutorialHost, Persistable, ClosableTab {

    /**
     * Loaded once and shared by every instance of the tab for the tutorial toolbar button.
     */
    private static final Image tutorialIcon = IconPaths.getImage(IconNames.GenerateDocumentation);
    /**
     * Set by showTutorial and checked for disposal, so that closing the tutorial and asking for it
     * again builds a fresh panel.
     */
    private TutorialPanel tutorialBuilder;
    /**
     * Nulled by refreshTutorialTab once disposed; createContents only selects it when it is still
     * set.
     */
    CTabItem tutorialTab;

    private TabItemHolder tabHolder;

    /**
     * Created in createContents and used by the title, close and session code, so none of those
     * may run before createContents.
     */
    TaskDialog taskEditor;

    Composite contentArea;
    ExportPanel exportPanel;
    TabFolder tabFolder;
    /**
     * Shows progress text from prefetchMetadata; it is created after the tab folder, so status
     * callbacks must not fire earlier.
     */
    private StatusPanel statusPanel;
    /**
     * Enabled only while a source connection is set; connect and onDisconnected toggle all three
     * together.
     */
    ToolItem addUnitItem, editUnitItem, removeUnitItem;
    CheckboxTableViewer unitsTable;

    /**
     * The open source connection, or null; addTablesFromSql does nothing while it is null, and
     * disconnect closes it.
     */
    MetadataProvider sourceConnection;
    /**
     * Replaced by connect and nulled by onDisconnected; it is volatile because background prefetch
     * and validation read it off the UI thread.
     */
    volatile DatasetCache metadataCache;
    /**
     * Target database used by createUnitFor and createCustomQueryUnit; when empty, table units
     * fall back to schema or table name.
     */
    private String databaseName;

    ConnectionSelector connectionService;
    /**
     * Baseline of the last saved or run state; while it is null, the job never counts as modified.
     */
    DatasetJob savedJob = null;

    DatasetJob job;
    /**
     * Maps each ImportUnit to its open MappingTab; entries leave through the tab item's dispose
     * listener in openUnitTab.
     */
    private final Map openUnits = new HashMap<>();
    /**
     * The running prefetchMetadata job, kept so that disconnect can cancel it.
     */
    private volatile ListenableFuture prefetchFuture;
    /**
     * Guards prefetchMetadata against overlapping loads; it is cleared in both completion
     * callbacks, off the UI thread.
     */
    private volatile boolean prefetchBusy;
    private static final String TAB_NAME_KEY = "MigrationFromSqlTab";

    // ~ Factory methods ===========================================================================

    /**
     * Creates a tab with a new, empty job.
     */
    public static MigrationFromSqlTab create(Composite parent, TabItemHost tabItem, UUID taskId, String databaseName) {
        // The job gets its own generated id unless a task id is passed in, which the constructor
        // then hands to setTaskId.
        DatasetJob job = new DatasetJob();
        if (taskId != null) {
            job.setId(taskId);
        }
        // No saved baseline, so the new tab shows no modified marker until the task is saved or
        // run.
        return createWithSavedJob(parent, tabItem, job, null, null, null, databaseName);
    }

    /**
     * Creates a tab for a copy of an existing job.
     */
    public static MigrationFromSqlTab createFromJob(Composite parent, TabItemHost tabItem, DatasetJob job, String taskName, MetadataProvider connection) {

        // Two copies keep the caller's job untouched and give the tab a separate baseline;
        // savedJob is taken before the database name below is applied.
        DatasetJob newCopy = job.copy();
        DatasetJob savedJob = newCopy.copy();

        newCopy.setDatabaseName(connection == null ? null : connection.getConnectionConfig().getDatabaseName());
        // The tab's default target database comes from the first unit, or is null when the job has
        // no units.
        String databaseName = newCopy.getUnits().isEmpty() ? null : ((ImportUnit) newCopy.getUnits().get(0)).getTargetDatabase();

        return createWithSavedJob(parent, tabItem, newCopy, savedJob, taskName, connection, databaseName);
    }

    public static MigrationFromSqlTab createWithSavedJob(
        Composite parent, TabItemHost tabItem, DatasetJob job, DatasetJob savedJob,
        String taskName, MetadataProvider connection, String databaseName) {

        // The instance is built first and buildUi2 runs afterwards on the finished object; both
        // other factories go through here.
        var tab = new MigrationFromSqlTab(parent, tabItem, job, savedJob, taskName, connection, job.getId(), databaseName);
        tab.buildUi2();
        return tab;
    }

    // ~ Constructor ===============================================================================

    private MigrationFromSqlTab(
        Composite parent, TabItemHost tabItem, DatasetJob job, DatasetJob savedJob,
        String taskName, MetadataProvider connection, UUID taskId, String databaseName) {

        super(parent, 0, null);
        tabHolder = new TabItemHolder(tabItem);
        // Re-parents the task dialog when the tab item moves to another window; taskEditor is
        // assigned later in createContents, and the listener needs it only after construction.
        tabItem.addMoveListener((previous, current) -> {
            taskEditor.setParentShell(current.getTabItem().getShell());
        });

        this.sourceConnection = connection;
        this.databaseName = databaseName;
        setTaskId(taskId);
        this.job = job;
        this.savedJob = savedJob;

        // Runs last, because createContents reads job and sourceConnection and may call connect.
        createContents(taskName);
    }

    /**
     * Constructor used for restoring sessions.
     */
    @SuppressWarnings("unchecked")
    MigrationFromSqlTab(TabState state, StateBag siblings) {
        // A restored tab never receives a live connection or task id here; the connection is
        // reopened later from job.getConnectionId().
        this(
            (Composite)siblings.get("parent"),
            (TabItemHost)siblings.get("tabItem"),
            DatasetJob.fromMap((Map)state.get("job")),
            state.get("savedJob") != null ? DatasetJob.fromMap((Map)state.get("savedJob")) : null,
            (String)state.get("taskName"),
            null,
            null,
            (String)state.get("database"));

        // Registers the restored tab with a snapshot built with create=false, so the job is not
        // recreated.
        TabManager.getInstance().bindTab(this, createSessionState(taskEditor.getTaskName(), false));

        if ((Boolean)state.get("isTutorialDisplayed")) {
            showTutorial();
        }

        refreshTitle();
        // Reopens mapping sub-tabs before the selected index is applied, so the saved index can
        // point at one of them.
        restoreOpenUnits(state);

        // restoreConnection hands back a stored value that is passed to connectionService.select.
        restoreConnection(state, i -> { connectionService.select(i); });

        // Restore the selected tab after the connection is set
        int index = (Integer)state.get("selectedTabIndex");
        tabFolder.setSelection(index);

        // The reconnect is deferred and both outcomes are pushed to the UI thread, skipping tabs
        // disposed while the connection was opening; success runs connect, failure runs
        // onDisconnected.
        runDeferred(() -> { AppWindow.getInstance().openSqlConnection(job.getConnectionId(),
            p -> { AsyncUtils.asyncExec(() -> { if (!isDisposed()) connect(p); }); },
            e -> { AsyncUtils.asyncExec(() -> { if (!isDisposed()) onDisconnected(); }); }); });
    }

    // ~ Task methods ==============================================================================

    @Override
    public void execute() {
        // Resets the baseline to an empty job, so isJobModified compares the current job against
        // an empty one from here on.
        savedJob = new DatasetJob();
        refreshTitle();
    }

    /**
     * Leaves the title alone for unnamed tasks, because isJobModified is false without a name.
     */
    final void refreshTitle() {
        if (taskEditor.getTaskName() != null) {
            TabItemHost tabItem = tabHolder.getHost();
            if (isJobModified()) {
                tabItem.setText(taskEditor.getTaskName() + "*");
            } else {
                tabItem.setText(taskEditor.getTaskName());
            }
        }
        refreshTutorialTab();
    }

    private boolean isJobModified() {
        // Compares the map forms of baseline and job rather than the objects; for example, adding
        // one unit after a save makes the maps differ, and the title gains "*".
        return (savedJob != null && taskEditor.getTaskName() != null) && !savedJob.toMap(true).equals(job.toMap(true));
    }

    // ~ Tutorial ==================================================================================

    final void showTutorial() {
        // Builds the panel only when none exists or the previous one was disposed, so repeated
        // calls do not stack tutorial tabs.
        if (AsyncUtils.isDisposed(tutorialBuilder)) {
            tutorialBuilder = TutorialPanel.builder(tabFolder, this, "Migrate from SQL to MongoDB")
                .withSubtitle("Import SQL tables to MongoDB collections in just a few steps:")
                .withFooter("")
                .steps(
                    TutorialPanel.step("Choose your SQL migration source and MongoDB target destination:",
                        "Connect to your source SQL server and your target MongoDB connection."),
                    TutorialPanel.step("Add one or more import units:",
                        "Click on \"Add import units\" and select as many as you need. Each import unit corresponds to a SQL table or a custom SQL query to be imported to a MongoDB collection."
                            + "<br><i>Warning: The use of destructive statements at this step can lead to data loss</i>."),
                    TutorialPanel.step("Map SQL columns to MongoDB fields:",
                        "Choose an import unit and click on \"Mappings\" – or double-click on any unit – to <a "
                            + "href=\"https://vendor.example/knowledge-base/articles/sql-to-mongodb-migration/?utm_source=sql-to-mongodb-migration&utm_medium=tutorial&utm_campaign=inapp#"
                            + "relationships-between-datasets\">configure how the source SQL columns should be mapped to MongoDB fields</a> " +
                            "before importing."),
                    TutorialPanel.step("Preview MongoDB documents:",
                        "The JSON output preview panel updates as you make changes to mappings, so you can double-check your MongoDB document’s schema " +
                            "is correct before migration."),
                    TutorialPanel.step("Run your migration – or save it as a task for future reuse:",
                        "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule."))
                .withId("sqlmigration")
                .build();
            // The tutorial tab is added with index 0.
            tutorialTab = tabFolder.addTab("Migration From SQL tutorial", tutorialBuilder, true, 0);
        }
        refreshTutorialTab();
    }

    /** Drops the tutorial tab once it is closed. */
    private void refreshTutorialTab() {
        // Clearing the field makes later checks such as the one in createContents see a closed
        // tutorial as absent.
        if (AsyncUtils.isDisposed(tutorialTab)) {
            tutorialTab = null;
        }
    }

    /** Another inner tab was chosen: the unit table and the title show the job as it is now. */
    final void rebuild() {
        unitsTable.refresh();
        refreshTitle();
    }

    // ~ Control methods ===========================================================================

    @SuppressWarnings("unchecked")
    private void createContents(String taskName) {
        // Stacks the toolbar row and the tab folder vertically; the layout call must come before
        // children get GridData.
        setLayout(GridLayoutBuilder.swtDefaults().extendedMargins(3, 3, 0, 0).spacing(0, 5).create());
        // Connects each task builder hook to this tab: the validation message lists, snapshots
        // from createSessionState and buildSessionState, the run confirmations, the run actions
        // and isJobModified.
        taskEditor = new TaskBuilder()
            .setName(taskName)
            .setDescription("MigrationFromSql Tab")
            .setStoppable(this::getAllValidationMessages)
            .setItemsFactory(this::getSelectedValidationMessages)
            .setShell(getShell())
            .setAction((BiFunction<String, Boolean, MigrationFromSqlTask>) this::createSessionState)
            .setValidator((Function<String, MigrationFromSqlTask>) this::buildSessionState)
            .setOnResult((Consumer<MigrationFromSqlTask>) t -> {
                // The finished task's job is copied as the new baseline, so the title is set
                // without "*" and later edits show as modifications again.
                savedJob = t.getJob().copy();
                TabItemHost tabItem = tabHolder.getHost();
                if (!(tabItem.isDisposed())) {
                    tabItem.setText(taskEditor.getTaskName());
                }
                // Rebinds the tab to the task the dialog returned, replacing the earlier binding.
                TabManager.getInstance().bindTab(this, t);
                refreshTutorialTab();
            })
            .setCanPause(this::confirmRunAll)
            .setCanResume(this::confirmRunSelected)
            .setOnStart(this::runAllUnits)
            .setOnFinish(this::runSelectedUnits)
            .setCancelled(this::isJobModified)
            .build();

        // Two-column row: the task toolbar takes the spare width and the tutorial button sits
        // after it.
        var toolbarGroup = new Composite(this, 0);
        toolbarGroup.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        toolbarGroup.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).numColumns(2).create());

        var actionToolbar = new TaskToolbar(toolbarGroup, 0, taskEditor,
            "Run migration", "Run selected units");

        actionToolbar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(4, 4).indent(0, 5).create());
        // Toolbar contents can change size, so the whole tab is laid out again while it still
        // exists.
        actionToolbar.addChangeListener(() -> {
            if (!isDisposed()) {
                layout(true, true);
            }
        });

        ToolBar tutorialToolbar = (ToolBar) ToolBarFactory.TOOLBAR.createWidget(toolbarGroup);
        tutorialToolbar.setLayoutData(GridDataBuilder.fillDefaults().align(16777224, 4).indent(0, 5).create());
        tutorialToolbar.setLayout(GridLayoutBuilder.fillDefaults().create());

        ToolItem tutorialItem = new ToolItem(tutorialToolbar, SWT.PUSH);
        tutorialItem.setImage(tutorialIcon);
        tutorialItem.setText("Show tutorial");
        tutorialItem.setToolTipText("Show a quick tutorial on how to use Migration from SQL");
        tutorialItem.addSelectionListener(new OwnerRefreshListener(this));


        tabFolder = AsyncUtils.createTabFolder(this);
        tabFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // The overview page is built here; the lines below rely on it to assign unitsTable,
        // exportPanel and the unit tool items.
        CTabItem overviewItem = tabFolder.addFixedTab("Overview", createOverviewPage(tabFolder));

        tabFolder.addSelectionListener(new OwnerRebuildListener(this));

        // A new, unnamed task opens on the tutorial when showTutorial has run beforehand, unless the
        // user hid tutorials.
        if (StringUtils.isEmpty(taskName) && !AppSettings.getInstance().isTutorialHidden() && tutorialTab != null) {
            tabFolder.setSelection(tutorialTab);
        } else {
            tabFolder.setSelection(overviewItem);
        }

        statusPanel = new StatusPanel(this);
        // Fills the unit table from the job once the overview page exists.
        unitsTable.refresh();

        // Check for unresolvable units when the task session was launched
        if (sourceConnection != null) {
            connect(sourceConnection);
        }
    }

    @Override
    public void selectOverviewTab() {
        if (AsyncUtils.isDisposed(tabFolder)) {
            return;
        }
        // Matches by visible text and keeps looping, so with two "Overview" items the last one
        // wins.
        for (CTabItem item : tabFolder.getItems()) {
            if ("Overview".equals(item.getText())) {
                tabFolder.setSelection(item);
            }
        }
    }

    @Override
    public boolean isTutorialDisabled() {
        return AppSettings.getInstance().isTutorialHidden();
    }

    @Override
    public void setTutorialDisabled(boolean hidden) {
        AppSettings.getInstance().setTutorialHidden(hidden);
    }

    private Composite createOverviewPage(Composite parent) {
        return new MainTabComposite(this, parent, 0);
    }

    final void addTablesFromSql() {

        // Silently ignored without a source connection, because the table picker needs one to list
        // tables.
        if (sourceConnection == null) {
            return;
        }

        var tablePicker = new TableSelectionDialog(getShell(), sourceConnection, true);
        tablePicker.setTitle("Select tables to import");

        if (tablePicker.open() != Dialog.OK) {
            return;
        }

        // Each picked table becomes a copied TableRef of schema, catalog and name, detached from
        // the dialog's objects.
        List tablesToImport = tablePicker.getSelectedTables().stream()
            .map(t -> new TableRef(t.getSchema(), t.getCatalog(), t.getTableName()).copy())
            .collect(Collectors.toList());

        // Loads schemas in the background first, so createUnitFor can build trees from the cache
        // on the UI thread.
        ListenableFuture prefetch = prefetchSchemas(tablesToImport, Collections.emptyList());
        // On success, units are added on the UI thread, and the first exception stops the loop,
        // keeping earlier units; a failed prefetch is only logged.
        FutureCallbacks.addCallbacks(prefetch, (v) -> AsyncUtils.asyncExec(this, () -> {

            try {
                for (TableRef table : (List<TableRef>) tablesToImport) {
                    ImportUnit unit = createUnitFor(table);
                    job.addUnit(unit);
                }

                unitsTable.refresh();
                refreshTitle();
            }
            catch (Exception e) {
                Dialogs.showError(getShell(), "Error", e);
            }
        }), e -> Logger.error(e));
    }

    final void importHackoladeModel() {
        // Asks for a JSON model file; cancelling the chooser returns null and nothing happens.
        File modelFile = AsyncUtils.chooseOpenFile(getShell(),
            "Open Hackolade JSON", Optional.of(new String[]{"*.json", "*"}), Optional.of(new String[]{}), Optional.empty());
        if (modelFile == null) {
            return;
        }

        ListenableFuture future = loadHackoladeFile(modelFile);

        // Each entity in the loaded model becomes one unit whose target database is the entity
        // name and whose tree comes from the model as is.
        FutureCallbacks.addCallbacks(future, (List models) -> AsyncUtils.asyncExec(this, () -> {

            try {
                for (HackoladeEntity model : (List<HackoladeEntity>) models) {
                    ImportUnit unit = new ImportUnit();
                    unit.setTargetDatabase(model.getName());
                    unit.setDescription(model.getDescription());
                    unit.setTree(model.getTree());
                    job.addUnit(unit);
                }

                unitsTable.refresh();
                refreshTitle();
            }
            catch (Exception e) {
                Dialogs.showError(getShell(), "Error while import unit creation", e);
            }
        }), e -> {
            // Load failures are only logged, so the user gets no dialog for them.
            Logger.error("Error while importing the Hackolade model", e);
        });
    }

    private ListenableFuture loadHackoladeFile(final File hackoladeModelFile) {
      ProgressDialog dialog = new ProgressDialog(getShell());
      dialog.initialize(null, null);
      dialog.setMessage("Importing migration units from the Hackolade file...");

      // A dedicated executor per import; shutdown right after submit lets the one queued task
      // finish before the thread exits.
      ExecutorService execService = Executors.newSingleThreadExecutor(NamedThread.factory("Processing Hackolade file"));
      ListeningExecutorService listeningService = MoreExecutors.listeningDecorator(execService);
      // The task receives the progress dialog to report through.
      Callable task = new HackoladeImportTask(this, dialog, hackoladeModelFile);

      ListenableFuture importDialogResponse = listeningService.submit(task);
      listeningService.shutdown();

      return importDialogResponse;
    }

    final void addCustomQuery() {
        // The dialog receives this tab, and the trailing text warns that adding the unit runs the
        // query at once.
        new AddCustomQueryDialog(
            this,
            getShell(),
            "Add custom SQL query",
            ExportFormatType.SQL,
            true,
            "Adding this import unit will immediately execute the query. Use of destructive statements (e.g. ALTER, DELETE, DROP, INSERT, UPDATE) may lead to data loss."
        )
            .open();
    }

    private ListenableFuture prefetchSchemas(List tables, List queries) {

        ProgressDialog dialog = new ProgressDialog(getShell());
        dialog.initialize(null, null);
        dialog.setMessage("Fetching table schemas...");

        // Uses the cache as it is now; a connect while this runs builds a new cache, and the
        // prefetch keeps filling the old one.
        PrefetchTask task = new PrefetchTask(metadataCache, tables, queries, dialog);
        // Cancelling only raises a flag that the task itself checks; the future is not cancelled
        // here.
        dialog.setCancelListener(() -> task.cancelRequested = true);

        ExecutorService execService = Executors.newSingleThreadExecutor(NamedThread.factory( "SQL Import GUI - prefetch table schemas"));
        ListeningExecutorService listeningService = MoreExecutors.listeningDecorator(execService);
        ListenableFuture future = listeningService.submit(task);
        listeningService.shutdown();

        return future;
    }

    /**
     * Synchronized together with prefetchBusy so only one metadata load runs per tab; a second
     * request gets an info dialog and its callback never runs.
     */
    synchronized void prefetchMetadata(DataTree tree, Runnable callback) {
        if (prefetchBusy) {
            Dialogs.showInfo(getShell(), "Busy", "The tab is still busy gathering table metadata");
            return;
        }

        ExecutorService service = Executors.newSingleThreadExecutor(NamedThread.factory("SqlImportTab - Pre-fetching table metadata"));
        ListeningExecutorService listener = MoreExecutors.listeningDecorator(service);

        prefetchBusy = true;
        // Status strings from the worker are queued to the UI thread because statusPanel is a
        // widget.
        prefetchFuture = listener.submit(() -> {
            loadMetadata(tree, (Consumer<String>) status -> AsyncUtils.asyncExec(this, () ->
                statusPanel.setStatusText(status)));
            return null;
        });
        listener.shutdown();

        // The busy flag is cleared on the worker thread before the UI work, so a new request may
        // start while the status panel is still being cleared.
        FutureCallbacks.addCallbacks(prefetchFuture, v -> {
            prefetchBusy = false;
            AsyncUtils.asyncExec(this, () -> {
                statusPanel.clearStatus();
                callback.run();
            });
        }, (Throwable e) -> {
            prefetchBusy = false;
            AsyncUtils.asyncExec(this, () -> {
                statusPanel.clearStatus();
                if (!(e instanceof CancellationException)) {
                    Logger.error(e);
                    Dialogs.showError(getShell(), "Error", e);
                }
            });
        });
    }

    /**
     * Loads in two passes: every table in the tree with its foreign keys, then every table at
     * either end of those keys. With orders referencing customers, the first pass loads orders and
     * its relations, and the second loads orders and customers, printing a message only for
     * customers because orders is already cached.
     */
    private void loadMetadata(DataTree tree, Consumer status) {
        List tables = CollectionUtils.filter(tree.getAllNodes(), TableDataset.class);
        List fks = new ArrayList<>();

        for (TableDataset table : (List<TableDataset>) tables) {
            TableRef tableRef = table.getTableRef();

            // A status line is sent only when real loading will happen; ensureTableLoaded is still
            // called either way.
            if (!metadataCache.isTableLoaded(tableRef)) {
                status.accept("Loading schema for " + tableRef.getQualifiedName() + "...");
            }
            metadataCache.ensureTableLoaded(tableRef);

            if (!metadataCache.hasRelations(tableRef)) {
                status.accept("Loading foreign keys for " + tableRef.getQualifiedName() + "...");
            }
            fks.addAll(metadataCache.getRelations(tableRef));
        }

        List tablesInFk = new ArrayList<>();
        for (ForeignKey fk : (List<ForeignKey>) fks) {
            // Both ends are copied, and duplicates are allowed, because the second pass's
            // ensureTableLoaded is a no-op for tables already loaded.
            tablesInFk.add(fk.getSourceTable().copy());
            tablesInFk.add(fk.getTargetTable().copy());
        }
        for (TableRef table : (List<TableRef>) tablesInFk) {

            if (!metadataCache.isTableLoaded(table)) {
                status.accept("Loading schema for " + table.getQualifiedName() + "...");
            }
            metadataCache.ensureTableLoaded(table);
        }
    }

    final void openSelectedUnits() {
        List units = getSelectedUnits();
        if (units.isEmpty()) {
            return;
        }
        for (ImportUnit unit : (List<ImportUnit>) units) {
            // Units that already have a tab are not opened twice, but they still count for the
            // bring-to-front step below.
            if (!openUnits.containsKey(unit)) {
                openUnitTab(unit);
            }
        }

        // Bring the last selected unit to front
        ImportUnit lastUnit = (ImportUnit)units.get(units.size() - 1);
        // The last selected unit may have been open already, so its tab is looked up from
        // openUnits rather than from the loop.
        MappingTab tab = (MappingTab)openUnits.get(lastUnit);
        CTabItem item = findTabItem(tabFolder, tab);
        if (item != null) {
            tabFolder.setSelection(item);
        }
        refreshTitle();
    }

    private void openUnitTab(ImportUnit unit) {
        // One MappingTab per unit, placed in a closable item; openUnits is updated before the
        // title is set, because refreshUnitTabTitle finds the tab through it.
        MappingTab tab = new MappingTab(tabFolder, unit, this);
        CTabItem tabItem = AsyncUtils.createTabItem(tabFolder, 0);
        tabItem.setShowClose(true);
        // After the mapping tab reports closing, its title, the unit table and the modified marker
        // are refreshed, since the mapping may have changed.
        tab.setOnClose(() -> {
            refreshUnitTabTitle(unit);
            unitsTable.refresh();
            refreshTitle();
        });
        tabItem.setControl(tab);

        openUnits.put(unit, tab);
        tabItem.addDisposeListener(e -> {
            // Removes the entry by value, because the dispose event only carries the tab;
            // deleteSelectedUnits relies on this cleanup.
            openUnits.values().remove(tab);
            // The tutorial reference is only refreshed when the application is idle.
            if (AppWindow.getInstance().isIdle()) {
                refreshTutorialTab();
            }
        });

        refreshUnitTabTitle(unit);
    }

    final void bulkEditUnits() {
        BulkEditDialog dialog = new BulkEditDialog(getShell());
        dialog.setTitle("Bulk edit import units");
        if (dialog.open() != Dialog.OK) {
            return;
        }

        List selectedUnits = getSelectedUnits();

        // A blank name leaves target databases unchanged; a null collection or null flag likewise
        // leaves that field alone, so only the fields the user filled in are applied.
        if (StringUtils.isNotBlank(dialog.getName())) {
            selectedUnits.forEach((Consumer<ImportUnit>) unit -> unit.setTargetDatabase(dialog.getName()));
        }
        if (dialog.getTargetCollection() != null) {
            selectedUnits.forEach((Consumer<ImportUnit>) unit -> unit.setTargetCollection(dialog.getTargetCollection()));
        }
        if (dialog.getFlagValue() != null) {
            selectedUnits.forEach((Consumer<ImportUnit>) unit -> unit.setSelected(dialog.getFlagValue()));
        }

        unitsTable.refresh();
        refreshTitle();
    }

    final void deleteSelectedUnits() {
        String message  = "This action will permanently delete the selected import units.\n\nAre you sure you want to proceed?";
        if (!Dialogs.confirm(getShell(), "Delete import units", message)) {
            return;
        }

        List selectedUnits = getSelectedUnits();
        // Units leave the job before their tabs are disposed, and disposal then clears openUnits
        // through the listener from openUnitTab.
        for (ImportUnit unit : (List<ImportUnit>)selectedUnits) {
            job.removeUnit(unit);
        }
        for (ImportUnit unit : (List<ImportUnit>)selectedUnits) {
            MappingTab tab = (MappingTab)openUnits.get(unit);
            if (tab != null) {
                CTabItem item = findTabItem(tabFolder, tab);
                if (item != null) {
                    item.dispose();
                }
            }
        }

        unitsTable.refresh();
        refreshTitle();
    }

    final List getSelectedUnits() {
        // Every selected element is cast to ImportUnit, so the table's input must hold only units.
        return (List)unitsTable.getStructuredSelection().toList()
            .stream()
            .map(ImportUnit.class::cast)
            .collect(Collectors.toList());
    }

    private void refreshUnitTabTitle(ImportUnit unit) {
        // Table roots use their display name and other roots such as custom queries use the
        // dataset name; nothing is done if the unit has no open tab.
        Dataset root = unit.getTree().getDataset();
        String title;
        if (root instanceof TableDataset) {
            title = ((TableDataset)root).getDisplayName();
        } else {
            title = root.getName();
        }
        MappingTab tab = (MappingTab)openUnits.get(unit);
        if (tab != null) {
            CTabItem item = findTabItem(tabFolder, tab);
            if (!AsyncUtils.isDisposed(item)) {
                item.setText(title);
            }
        }
    }

    final void disconnect() {
        // Cancels with interruption any running metadata load, whose error callback then skips the
        // dialog for the CancellationException.
        if (prefetchFuture != null) {
            prefetchFuture.cancel(true);
        }
        if (sourceConnection != null) {
            try {
                // A failure while closing is only logged, and the field is still cleared, so
                // disconnect always reaches onDisconnected.
                sourceConnection.close();
            }
            catch (Exception e) {
                Logger.warn(e);
            }
            sourceConnection = null;
        }
        onDisconnected();
    }

    @SuppressWarnings("unchecked")
    void connect(MetadataProvider connection) {
        sourceConnection = connection;
        // A new cache per connection, so metadata from a previous source is never reused.
        metadataCache = new DatasetCache(connection);
        job.setDatabaseName(connection.getConnectionConfig().getDatabaseName());

        AsyncUtils.asyncExec(exportPanel, () -> {
            exportPanel.setConnection(connection.getConnectionConfig());
            contentArea.layout(true, true);
        });

        // Each toggle is queued separately against its own item and reads sourceConnection when it
        // runs, not when it is queued.
        AsyncUtils.asyncExec(addUnitItem, () -> { addUnitItem.setEnabled(sourceConnection != null); });
        AsyncUtils.asyncExec(editUnitItem, () -> { editUnitItem.setEnabled(sourceConnection != null); });
        AsyncUtils.asyncExec(removeUnitItem, () -> { removeUnitItem.setEnabled(sourceConnection != null); });

        // Verify that the units correspond to resolvable tables in the current connection
        List<TableRef> tablesToCheck = new ArrayList<>();
        List<String> queriesToCheck = new ArrayList<>();
        // Only table and custom-query roots are checked; other root types are neither checked nor
        // offered for removal.
        for (ImportUnit unit : (List<ImportUnit>)job.getUnits()) {
            Dataset root = unit.getTree().getDataset();
            if (root instanceof TableDataset) {
                tablesToCheck.add(((TableDataset)root).getTableRef());
            }
            else if (root instanceof CustomQueryDataset) {
                queriesToCheck.add(((CustomQueryDataset)root).getQuery());
            }
        }
        // With no units to check, no prefetch or progress dialog starts.
        if (!tablesToCheck.isEmpty() || !queriesToCheck.isEmpty()) {
            ListenableFuture prefetch = prefetchSchemas(tablesToCheck, queriesToCheck);

            FutureCallbacks.addCallbacks(prefetch, (v) -> AsyncUtils.asyncExec(this, () -> {

                try {
                    // Runs after the prefetch, when the cache has recorded which tables and
                    // queries failed to load.
                    List badTables = tablesToCheck.stream()
                        .filter(metadataCache::isTableFailed)
                        .collect(Collectors.toList());
                    List badQueries = queriesToCheck.stream()
                        .filter(metadataCache::isSchemaFailed)
                        .collect(Collectors.toList());

                    if (!badTables.isEmpty() || !badQueries.isEmpty()) {
                        List affected = new ArrayList<>();
                        for (TableRef t : (List<TableRef>)badTables) {
                            affected.add(t.getQualifiedName());
                        }
                        for (String q : (List<String>)badQueries) {
                            // Queries are shown as formatted labels cut to 50 characters, so long
                            // SQL does not blow up the dialog.
                            affected.add(StringUtils.abbreviate(TextUtils.formatLabel(q), 50));
                        }
                        String message = String.format(
                            "Some of the configured source tables or queries cannot be resolved in the current SQL connection ('%s'). Do you wish to keep them in the configuration?\n\n"
                                + "The affected tables/queries are:\n\n%s",
                            connection.getConnectionConfig().getDisplayName(true),
                            String.join("\n", affected));

                        // Escape is disabled, so the user has to pick "Remove" (index 0) or
                        // "Keep".
                        var builder = OptionDialog.builder()
                            .setIcon(Severity.WARNING)
                            .setButtons("Remove", "Keep")
                            .setAllowEscape(false)
                            .setHelpVisible(false);

                        if (OptionDialog.show(getShell(), "Unresolvable units", message, builder) == 0) {
                            List toDelete = new ArrayList<>();
                            // Matching units are collected first and removed afterwards, so the
                            // unit list is not changed while it is being iterated.
                            for (ImportUnit unit : (List<ImportUnit>)job.getUnits()) {
                                Dataset root = unit.getTree().getDataset();
                                if (root instanceof TableDataset) {
                                    if (badTables.contains(((TableDataset)root).getTableRef())) {
                                        toDelete.add(unit);
                                    }
                                } else if (root instanceof CustomQueryDataset) {
                                    if (badQueries.contains(((CustomQueryDataset)root).getQuery())) {
                                        toDelete.add(unit);
                                    }
                                }
                            }
                            for (ImportUnit unit : (List<ImportUnit>)toDelete) {
                                job.removeUnit(unit);
                            }
                        }

                        refreshTitle();
                        unitsTable.refresh();
                    }
                } catch (Exception e) {
                    Dialogs.showError(getShell(), "Error", e);
                }
            }), e -> { Logger.error(e); });
        }

        // Ensure all open mapping areas know about this update
        for (MappingTab tab : (Collection<MappingTab>)openUnits.values()) {
            tab.onDisconnected();
        }
    }

    private void onDisconnected() {
        // Fields are cleared at once on the calling thread, while widget updates are queued; the
        // queued code reads sourceConnection when it runs, so a connect in between leaves the tool
        // items enabled.
        sourceConnection = null;
        metadataCache = null;
        job.setDatabaseName(null);

        AsyncUtils.asyncExec(this, () ->  {
            exportPanel.reset();
            contentArea.layout(true, true);

            addUnitItem.setEnabled(sourceConnection != null);
            editUnitItem.setEnabled(sourceConnection != null);
            removeUnitItem.setEnabled(sourceConnection != null);

            unitsTable.refresh();

            for (MappingTab tab : (Collection<MappingTab>)openUnits.values()) {
                tab.onDisconnected();
            }
        });
    }

    @Override
    public void dispose() {
        // Disconnect runs on its own thread so that closing the connection does not hold up the UI
        // thread during disposal.
        new Thread(this::disconnect).start();
        super.dispose();
    }

    // ~ Task actions ==============================================================================

    private boolean confirmRunAll() {
        // Counts every unit in the job, selected or not, for the confirmation text.
        int unitCount = job.getUnits().size();
        return TaskDialogs.confirmMigrationFrom(getShell(), unitCount, TaskType.JOB_EXECUTION);
    }

    private boolean confirmRunSelected() {
        int unitCount = getSelectedUnitsFromTable().size();
        return TaskDialogs.confirmMigrationFrom(getShell(), unitCount, TaskType.JOB_EXECUTION);
    }

    private void runSelectedUnits() {
        runUnits(getSelectedUnits());
    }

    private void runAllUnits() {
        runUnits(job.getUnits());
    }

    private void runUnits(List units) {

        // Each unit is deep-copied through its map form, so the run works on snapshots and edits
        // made during the run do not reach it.
        units = ((List<ImportUnit>) units).stream()
            .map(unit -> ImportUnit.fromMap(unit.toMap()))
            .collect(Collectors.toList());

        // Only the first validation message is shown, and nothing runs while any message exists.
        List errors = job.validate(connectionService.getSelectedConnection(), this::validateConfiguration, units);
        if (!errors.isEmpty()) {
            ValidationMessage message = (ValidationMessage)errors.get(0);
            Dialogs.showWarning(getShell(), message.title, message.description);
            return;
        }

        // Reaching the license limit only shows the notice; the run still goes ahead.
        if (LicenseLimits.isLimitReached()) {
            showRowLimitDialog(getShell());
        }

        try {
            job.run(units);
        }
        catch (Exception e) {
            Logger.warn(e);
            Dialogs.showError(getShell(), "Error during import", e.getMessage(), e);
        }
    }

    private List getAllValidationMessages() {
        // Validates all units against the connection chosen in the selector and returns only the
        // descriptions, dropping titles.
        List<ValidationMessage> messages = job.validate(connectionService.getSelectedConnection(), this::validateConfiguration, job.getUnits());
        return messages.stream()
            .map(m -> m.description)
            .collect(Collectors.toList());
    }

    private List getSelectedValidationMessages() {
        List<ValidationMessage> messages = job.validate(connectionService.getSelectedConnection(), this::validateConfiguration, getSelectedUnits());
        return messages.stream()
            .map(m -> m.description)
            .collect(Collectors.toList());
    }

    private List getSelectedUnitsFromTable() {
        // Same result as getSelectedUnits; both read the table's current selection.
        return (List<ImportUnit>)unitsTable.getStructuredSelection().toList()
            .stream()
            .map(ImportUnit.class::cast)
            .collect(Collectors.toList());
    }

    private ImportUnit createUnitFor(TableRef table) {
        ImportUnit unit = new ImportUnit();
        // The tab's database name wins; otherwise the schema, and without one the table name. For
        // example, with databaseName null, schema "sales" and table "orders", the target is
        // "sales"; with an empty schema it is "orders".
        if (Strings.isNullOrEmpty(databaseName)) {
            unit.setTargetDatabase(Strings.isNullOrEmpty(table.getSchema()) ? table.getTableName() : table.getSchema());
        } else {
            unit.setTargetDatabase(databaseName);
        }
        unit.setDescription(table.getDescription());
        // The tree is built from metadataCache, so the table's schema should already be loaded, as
        // addTablesFromSql ensures.
        unit.setTree(new DatasetTreeBuilder(metadataCache).buildTree(table));
        return unit;
    }

    final ImportUnit createCustomQueryUnit(String query) {
        ImportUnit unit = new ImportUnit();
        // Unlike table units, there is no fallback: a null or empty databaseName is stored as is.
        unit.setTargetDatabase(databaseName);
        unit.setDescription("");
        unit.setTree(new DataTree(new CustomQueryDataset("custom_query", query)));
        // The root dataset is always named "custom_query"; populateTree fills the tree from the
        // metadata cache.
        new DatasetTreeBuilder(metadataCache).populateTree(unit.getTree());
        return unit;
    }

    // ~ Session ===================================================================================

    private MigrationFromSqlTask createSessionState(String taskName, boolean create) {

        // With create set, the job is replaced by its recreated form and the unit table is rebound
        // to the new unit list, so no widget keeps pointing at the old job.
        if (create) {
            job = job.recreate();
            unitsTable.setInput(job.getUnits());
        }
        // The task gets a copy, so later edits in the tab do not change the saved task.
        return MigrationFromSqlTask.create(taskName, job.copy());
    }

    private MigrationFromSqlTask buildSessionState(String taskName) {

        DatasetJob copy = job.copy();
        // Empties the copy by iterating over a snapshot of its units, because removeUnit changes
        // the list being walked.
        new ArrayList<>(copy.getUnits()).forEach(copy::removeUnit);
        // Only selected units are kept, each deep-copied and marked selected, so the task runs
        // exactly what was highlighted.
        List<ImportUnit> selectedItems = ((List<ImportUnit>) getSelectedUnits()).stream()
            .map(unit -> ImportUnit.fromMap(unit.toMap()))
            .peek(unit -> unit.setSelected(true))
            .collect(Collectors.toList());
        selectedItems.forEach(copy::addUnit);
        return MigrationFromSqlTask.create(taskName, copy);
    }

    // ~ Utility methods ===========================================================================

    private static CTabItem findTabItem(CTabFolder tabFolder, Control control) {

        if (control == null) {
            return null;
        }
        for (CTabItem item : tabFolder.getItems()) {
            // Compares the control by identity and skips disposed items; returns null when no item
            // hosts the control.
            if (!AsyncUtils.isDisposed(item) && item.getControl() == control) {
                return item;
            }
        }
        return null;
    }

    // ~ Getters ===================================================================================

    MetadataProvider getConnection() {
        return sourceConnection;
    }

    DatasetCache getMetadataCache() {
        return metadataCache;
    }

    ErrorChecker validateConfiguration(DataTree tree) {
        if (tree != null) {
            try {
                // Any exception from analysis is logged, and the method then falls back to the
                // empty checker, as it does for a null tree.
                return new ErrorAnalyzer(getMetadataCache()).analyze(tree);
            } catch (Exception e) {
                Logger.error("Failed configuration validation", e);
            }
        }
        return ErrorCheckerFactory.EMPTY.get(tree);
    }

    // ~ Closable methods ==========================================================================

    @Override
    public boolean confirmClose() {
        // An unmodified job closes at once. Otherwise the tab is revealed, answer 0 from the
        // dialog closes it, and any other answer closes it only when the job is no longer
        // modified, for example after saving from the dialog.
        if (isJobModified()) {
            AsyncUtils.reveal(this);
            if (new UnsavedChangesDialog(getShell(), taskEditor).open() == 0) {
                return true;
            }
            if (isJobModified()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean tryClose(boolean appExit) {
        // appExit is ignored; closing the application asks the same question as closing the tab.
        return confirmClose();
    }

    // ~ Row limit methods =========================================================================

    public static void showRowLimitDialog(Shell parent) {

        License license = InsertionMode.getLicense();
        // Only a license that is both proof-of-concept and enterprise is called a proof-of-concept
        // license; every other license is called a free trial.
        String licenseType = license.isProofOfConcept() && license.isEnterprise() ? "proof-of-concept license" : "free trial";

        Dialogs.open(parent,
            "This migration is limited to 1,000 documents per collection", (c) -> {

                // A wrapping link so the sales address opens as a mail link; the address comes
                // from Links.SALES.
                Link remark = new Link(c, SWT.WRAP);
                remark.setText(
                    "Your " + licenseType + " grants you access to all Enterprise features, including SQL Migration"
                        + " with a 1,000-document limit per collection.\n\n"
                        + "To import tables of unlimited size or to learn more about our Enterprise license, get in touch"
                        + " with our Sales team at <a href=\"mailto:" + Links.SALES.getEmail() + "\">" + Links.SALES.getEmail() + "</a>.");
                AsyncUtils.setupLink(remark);
                remark.setLayoutData(GridDataBuilder.fillDefaults().align(4, 1).grab(true, false).create());

                return remark;
            },
            5,
            "migration_from_sql_1000_documents_limit",
            new String[]{IDialogConstants.OK_LABEL},
            0, -1);
    }

    // ~ StateSource methods =======================================================================

    public final TabState captureState() {
        var state = new TabState();

        // Optional keys are left out when null, and the TabState constructor reads them back with
        // null checks or as nullable values.
        if (taskEditor.getTaskName() != null) {
            state.put("taskName", taskEditor.getTaskName());
        }
        state.put("job", job.toMap(true));
        if (savedJob != null) {
            state.put("savedJob", savedJob.toMap(true));
        }
        if (databaseName != null) {
            state.put("database", databaseName);
        }
        saveOpenUnits(state);
        saveConnection(state);
        state.put("selectedTabIndex", tabFolder.getSelectionIndex());
        // Saves whether a tutorial panel still exists, so a restored tab shows it again.
        state.put("isTutorialDisplayed", !AsyncUtils.isDisposed(tutorialBuilder));

        return state;
    }

    private void saveOpenUnits(TabState state) {
        List indexes = new ArrayList<>();
        CTabItem[] items = tabFolder.getItems();

        // Indexes are stored rather than units, so restoring needs the job's unit order unchanged.
        // Items whose control is not a MappingTab are logged and skipped, as are tabs whose unit
        // is no longer in the job.
        for (int i = 1; i < items.length; ++i) { // skip the first tab
            CTabItem tabItem = items[i];

            MappingTab tab = null;
            try {
                tab = (MappingTab)tabItem.getControl();
            }
            catch (ClassCastException e) {
                Logger.error("Error capturing open mappings", e);
            }
            if (tab != null) {
                int index = job.getUnits().indexOf(tab.getUnit());
                if (index >= 0) {
                    indexes.add(index);
                }
            }
        }
        state.put("openUnits", indexes);
    }

    private void restoreOpenUnits(TabState state) {
        // Each saved index opens a tab for the unit at that position in the restored job, without
        // checking that the unit is already open.
        for (int index : (List<Integer>)state.get("openUnits")) {
            openUnitTab((ImportUnit) job.getUnits().get(index));
        }
    }

    @Override
    public PersistedState saveState() {
        // Persistence goes through the same capture as captureState.
        return captureState();
    }
}
