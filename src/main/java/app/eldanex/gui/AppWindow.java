package app.eldanex.gui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.BsonArray;
import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.model.CreateViewOptions;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ViewInfo;
import t3.eldanex.gui.aggregation.AggregationBuilder;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.eldanex.gui.filter.FilterPanel;
import t3.eldanex.gui.form.FormController;
import t3.eldanex.gui.functions.FunctionsEditor;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.eldanex.gui.query.QueryPanel;
import t3.eldanex.gui.quickstart.WelcomeTabWeb;
import t3.eldanex.gui.restore.RestoreHelper;
import t3.eldanex.gui.sqltab.SqlTab;
import t3.eldanex.gui.tabs.ConnectionAwareTab;
import t3.eldanex.gui.tabs.TabHelper;
import t3.eldanex.gui.taskmonitor.TaskMonitorTab;
import t3.eldanex.mongodb.app.AppController;
import t3.eldanex.mongodb.app.EventSource;
import t3.f.task.TaskType2;
import t3.f.task.TasksTabView;
import t3.json.model.JsonDocumentModel;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.task.BsonFolderImportTask;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.CollectionType;
import t3.task.CollectionImportTask;
import t3.utils.async.components.ActiveComponent;
import t3.utils.connman.model.ConnectionEntry;
import t3.eldanex.gui.editor.DocsEditor;
import t3.utils.export.csvimport.ImportDialog;
import t3.utils.export.ExportModel;
import t3.utils.export.ExportOptions;
import t3.utils.export.config.ImportConfig;
import t3.utils.export.csvimport.BsonFolderImportTab;
import t3.utils.export.units.ImportUnit;
import t3.utils.importexport.ExportContext;
import t3.utils.export.FileSource;
import t3.utils.export.importing.ImportItem;
import t3.utils.export.settings.request.ExportRequest;
import t3.utils.export.tab.ExportTab;
import t3.utils.export.units.JsonImportUnit;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.ConnectionNode;
import t3.utils.opentree.DataContext;
import t3.utils.opentree.DatabaseBoundNode;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.IndexNode;
import t3.utils.opentree.SelectableNode;
import t3.utils.opentree.ViewNode;
import t3.utils.opentree.folders.BucketListNode;
import t3.utils.progress.ProgressManager;
import t3.utils.persistence.PersistenceManager;
import t3.utils.state.PersistedState;
import t3.utils.state.TabState;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateBag;
import t3.utils.ui.layout.LayoutManager;
import t3.utils.ui.layout.TraversableControl;
import t3.utils.ui.session.Session;
import t3.utils.ui.tabs.TabItemHost;
import mongo.utils.InsertionMode;
import mongo.utils.ToolbarIcon;
import mongo.utils.ScriptEditor;

/**
 * The main window: menu bar, global toolbar, the open-connections tree on the left and the tab
 * area on the right. Menu, toolbar and tree actions that work on the tree selection land here.
 */
public class AppWindow {

    /** Gap between a toolbar button and the drop-down menu shown below it. */
    static final int SHELL_OFFSET = 2;

    private static AppWindow instance;

    final Shell shell;
    /** The SQL Migration toolbar button; its drop-down menu is placed below it. */
    ToolItem editButton;

    private final ToolBar toolbar;
    private final ToolbarState toolbarState;
    private final SashForm sash;
    private final OperationsView operationsView;
    private final ConnectionTreeView treeView;
    private final LayoutManager layoutManager;
    private final Session session;
    private final MainMenu mainMenu;
    private final ProgressManager progressManager = new ProgressManager();
    private final EventSource<ConnectionListener> connectionEvents = new EventSource<>();
    private AppController app;
    private boolean busy;
    /** The id the open tabs are saved under at exit and reopened from at start. */
    private static final String OPEN_TABS = "OpenTabs";

    private AppWindow(Shell shell) {
        this.shell = shell;
        shell.setText(InsertionMode.getName());
        shell.setLayout(new GridLayout(1, false));

        toolbar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
        toolbar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        toolbarState = new ToolbarState(toolbar);
        createToolbarItems();

        SashForm vertical = new SashForm(shell, SWT.VERTICAL | SWT.SMOOTH);
        vertical.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sash = new SashForm(vertical, SWT.HORIZONTAL | SWT.SMOOTH);
        Composite treeArea = new Composite(sash, SWT.NONE);
        treeArea.setLayout(new FillLayout());
        Composite tabArea = new Composite(sash, SWT.NONE);
        layoutManager = new LayoutManager(tabArea);
        layoutManager.setSelectionListener(() -> onShellActivatedBasic(shell));
        session = new Session(shell, layoutManager);
        treeView = ConnectionTreeView.open2(treeArea, this);
        sash.setWeights(1, 3);
        operationsView = new OperationsView(vertical, progressManager);
        vertical.setWeights(4, 1);
        vertical.setMaximizedControl(sash);

        mainMenu = new MainMenu(this, session);
        mainMenu.create();

        shell.addShellListener(new ShellCloseHandler(this));
        shell.addListener(SWT.Activate, e -> onShellActivated(shell));
        bindQuickConnect();
    }

    /** Alt+1..9 connect the saved connection given that quick-connect shortcut; menu items' further shortcuts run them. */
    private void bindQuickConnect() {
        ShortcutRegistry quick = new ShortcutRegistry();
        for (Object action : ConnectionManager.QUICK_CONNECT_TYPES) {
            quick.bindShortcut((UiAction) action).executeAction(() -> {
                List<?> configs = app.getConnectionManager().getConnectionsByType((UiAction) action);
                configs.stream().findFirst().ifPresent(c -> app.connect(((ConnectionConfig) c).getId(), true));
                return !configs.isEmpty();
            });
        }
        int[] handled = {0};
        Listener filter = e -> {
            // The View items are enabled only as their menu opens; a shortcut has them brought up to date first.
            if ((e.stateMask & (SWT.MOD1 | SWT.MOD3)) != 0 && e.display.getActiveShell() == shell) {
                mainMenu.treeViewItem.getParent().notifyListeners(SWT.Show, new Event());
            }
            // The embedded browser hands a key it did not use on again, with the same time stamp.
            if (e.display.getActiveShell() == shell && (e.time == handled[0] || quick.fireKey(e.keyCode, e.stateMask)
                    || mainMenu.getShortcuts().fireKey(e.keyCode, e.stateMask))) {
                handled[0] = e.time;
                e.doit = false;
            }
        };
        shell.getDisplay().addFilter(SWT.KeyDown, filter);
        shell.addDisposeListener(e -> shell.getDisplay().removeFilter(SWT.KeyDown, filter));
    }

    private void createToolbarItems() {
        toolItem(ToolbarIcon.CONNECT, IconNames.OpenConnectionsTreeConnection, SWT.PUSH,
                org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(e -> app.showPanel(true)));
        new ToolItem(toolbar, SWT.SEPARATOR);
        toolItem(ToolbarIcon.EXPORT, IconNames.Open, SWT.PUSH, new ExportToolbarListener(this));
        toolItem(ToolbarIcon.IMPORT, IconNames.Save, SWT.PUSH, new ImportToolbarListener(this));
        toolItem(ToolbarIcon.TASKS, IconNames.Tasks, SWT.PUSH, new TasksToolbarListener(this));
        new ToolItem(toolbar, SWT.SEPARATOR);
        toolItem(ToolbarIcon.USERS, IconNames.OpenConnectionsTreeUsers, SWT.PUSH, new UsersToolbarListener(this));
        toolItem(ToolbarIcon.ROLES, IconNames.OpenConnectionsTreeRoles, SWT.PUSH, new ToolbarRunListener(this));
        new ToolItem(toolbar, SWT.SEPARATOR);
        toolbarState.addExtraItem(toolItem(ToolbarIcon.RESCHEMA, IconNames.Reschema, SWT.PUSH, new ToolbarReschemaListener(this)));
        toolbarState.addExtraItem(toolItem(ToolbarIcon.DATAMASKING, IconNames.DataMasking, SWT.PUSH, new DataMaskingToolbarAction(this)));
        editButton = toolItem(ToolbarIcon.SQLMIGRATION, IconNames.SQL, SWT.PUSH, null);
        editButton.addSelectionListener(new ConvertMenuAction(this, toolbar));
        new ToolItem(toolbar, SWT.SEPARATOR);
        toolItem(ToolbarIcon.FEEDBACK, IconNames.Info, SWT.PUSH, new FeedbackLinkListener(this));
    }

    private ToolItem toolItem(ToolbarIcon icon, IconNames image, int style,
            org.eclipse.swt.events.SelectionListener listener) {
        ToolItem item = new ToolItem(toolbar, style);
        item.setText(icon.getName());
        item.setToolTipText(icon.getName());
        item.setImage(IconPaths.getImage(image));
        if (listener != null) {
            item.addSelectionListener(listener);
        }
        return item;
    }

    /** Creates the main window on the shell; there is one per application run. */
    public static AppWindow obtain(Shell shell) {
        if (instance == null) {
            instance = new AppWindow(shell);
        }
        return instance;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    public Shell getShell() {
        return shell;
    }

    public void show() {
        // A shell that opens without a size of its own is sized by SWT while it maps; where no
        // window manager answers that (Xvfb), GTK lays out nothing in it until it is resized.
        shell.setSize(shell.getSize());
        shell.setMaximized(true);
        shell.open();
        shell.layout(true, true);
    }

    /**
     * Runs once the window is up: the saved tabs reopen and the Quickstart tab opens when the
     * settings say so, and so does the connection manager while no connection is open.
     */
    public void run() {
        PersistedState tabs = PersistenceManager.getInstance().load(OPEN_TABS);
        if (AppSettings.getInstance().isStateRestorationEnabled() && tabs != null && tabs.get("tabs") != null) {
            layoutManager.restoreTabs(tabs.get("tabs"), this);
        }
        if (AppSettings.getInstance().isQuickstartEnabled() && AppSettings.getInstance().quickstartOnStartup()) {
            layoutManager.onQuickstartChanged();
        }
        // The tree reopens its saved connections on the event queue, so they are counted after that.
        shell.getDisplay().asyncExec(() -> {
            if (AppSettings.getInstance().isConnectionManagerEnabled() && !shell.isDisposed()
                    && treeView.getOpenConnections().isEmpty()) {
                app.showPanel(true);
            }
        });
    }

    /** While busy (shutting down after a failure) tabs skip work on disposal. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isIdle() {
        return !busy && !shell.isDisposed();
    }

    /** Called by the controller that manages this window's connections. */
    public void attach(AppController app) {
        this.app = app;
    }

    public AppController getApp() {
        return app;
    }

    public AppController getAppController() {
        return app;
    }

    public AppController getController() {
        return app;
    }

    public AppController getConnectionTree() {
        return app;
    }

    /** Tabs that show a collection hear about renames and closed connections here. */
    public EventSource<ConnectionListener> getConnectionEvents() {
        return connectionEvents;
    }

    public ConnectionTreeView getTreeView() {
        return treeView;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Import, export, masking and other background operations report their progress here. */
    public ProgressManager getTaskManager() {
        return progressManager;
    }

    public ToolBar getToolbar() {
        return toolbar;
    }

    /** The toolbar state of the window that owns the shell, or null for another shell. */
    public ToolbarState findToolbar(Shell s) {
        return s == shell ? toolbarState : null;
    }

    public void updateToolbar(ToolBar bar, ToolbarState state) {
        if (bar == toolbar) {
            toolbarState.apply(treeView.getSelectedDescriptor() != null);
        }
    }

    public void setExtraItemsEnabled(ToolbarState state, boolean enabled) {
        if (state != null) {
            state.setExtraItemsEnabled(enabled);
        }
    }

    /** View > Hide/Show Global Toolbar. */
    public void toggleToolBar() {
        GridData gd = (GridData) toolbar.getLayoutData();
        gd.exclude = !gd.exclude;
        toolbar.setVisible(!gd.exclude);
        shell.layout(true, true);
    }

    public boolean isToolBarVisible() {
        return toolbar.getVisible();
    }

    /** Gives the tab area the whole window, hiding the tree; a second call shows the tree again. */
    public void expandPane() {
        sash.setMaximizedControl(sash.getMaximizedControl() == null ? sash.getChildren()[1] : null);
    }

    /** Shows the tree and every tab folder again. */
    public void unmaximizePane() {
        sash.setMaximizedControl(null);
        layoutManager.restoreAll();
    }

    /** Re-evaluates the enablement of the toolbar for the tree selection. */
    public void updateActions() {
        if (treeView != null) {
            updateToolbar(toolbar, toolbarState);
        }
    }

    public void onShellActivated(Shell s) {
        onShellActivatedBasic(s);
    }

    /** The active tab or the tree selection changed: refreshes the toolbar state. */
    public void onShellActivatedBasic(Shell s) {
        if (s == shell && !shell.isDisposed()) {
            updateActions();
        }
    }

    /** The document model changed: open tabs refresh through their own listeners, the tree here. */
    public void onShellDataChanged(Shell s) {
        if (s == shell && treeView != null && !treeView.isDisposed()) {
            treeView.refreshView(false);
        }
    }

    /** Asks before closing while imports, exports or other operations still run. */
    public boolean confirmRunningOperations() {
        boolean running = progressManager.getRoots().stream().anyMatch(t -> !t.isFinished());
        return !running || Dialogs.confirm(shell, "Operations running",
                "Some operations are still running and will be stopped. Exit anyway?", "Exit");
    }

    /** Saves the tree and the settings before the window goes away. */
    public void prepareExit() {
        setBusy(true);
        saveSettings();
    }

    public void saveSettings() {
        PersistenceManager.getInstance().save(treeView.getPersistenceId(), treeView.saveState());
        TabState tabs = new TabState();
        tabs.put("tabs", layoutManager.saveTabs());
        PersistenceManager.getInstance().save(OPEN_TABS, tabs);
        AppSettings.getInstance().save();
    }

    public void refreshConnectionColors() {
        for (TabItemHost item : layoutManager.getTabItems()) {
            if (item.getControl() instanceof BaseCollectionTab) {
                ((BaseCollectionTab) item.getControl()).refreshColor();
            }
        }
    }

    /** A SQL tab may close unless an operation of it still runs. */
    public boolean canCloseTab(SqlTab tab) {
        return !busy && (tab.isDisposed() || Dialogs.confirm(shell, "Close SQL tab",
                "Close '" + tab.getDisplayName() + "'?", "Close"));
    }

    // ---- the tree selection ------------------------------------------------------------------

    /** The first node selected in the connection tree, or null. */
    public Object getSelectedItemNode() {
        List<?> selected = treeView.getSelectedTreeObjects();
        return selected.isEmpty() ? null : selected.get(0);
    }

    private <T> List<T> selected(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object o : treeView.getSelectedTreeObjects()) {
            if (type.isInstance(o)) {
                list.add(type.cast(o));
            }
        }
        return list;
    }

    /** The database of the first selected node, or null. */
    private DatabaseNode selectedDatabase() {
        Object o = getSelectedItemNode();
        if (o instanceof DatabaseNode) {
            return (DatabaseNode) o;
        }
        return o instanceof DatabaseBoundNode ? ((DatabaseBoundNode) o).getDatabase() : null;
    }

    private DataContext selectedNode() {
        Object o = getSelectedItemNode();
        return o instanceof DataContext ? (DataContext) o : null;
    }

    private String ask(String title, String label, String initial) {
        InputDialog d = new InputDialog(shell, title, label, initial, s -> s.trim().isEmpty() ? "Please enter a name." : null);
        return d.open() == Window.OK ? d.getValue().trim() : null;
    }

    /** Runs a database job off the UI thread; afterwards the node's part of the tree is refreshed. */
    private void runOnServer(String title, Connection conn, Object refreshNode, Runnable job) {
        new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                Logger.warn(e, title);
                shell.getDisplay().asyncExec(() -> Dialogs.showError(shell, title, e.getMessage()));
            }
            shell.getDisplay().asyncExec(() -> app.refresh(conn, refreshNode));
        }, title).start();
    }

    private boolean confirmDrop(String what, List<String> names) {
        return !names.isEmpty() && Dialogs.confirm(shell, "Drop " + what,
                "Drop " + what.toLowerCase() + " " + String.join(", ", names) + "? This cannot be undone.", "Drop");
    }

    public void dropDatabases() {
        List<DatabaseNode> dbs = selected(DatabaseNode.class);
        List<String> names = new ArrayList<>();
        dbs.forEach(d -> names.add(d.getName()));
        if (!confirmDrop("Databases", names)) {
            return;
        }
        for (DatabaseNode db : dbs) {
            runOnServer("Drop Database", db.getConnection(), db.getParentNode(), () -> db.getConnection().getDatabase(db.getName()).drop());
        }
    }

    public void dropCollections() {
        dropNamed(selected(CollectionNode.class), "Collections");
    }

    public void dropViews() {
        dropNamed(selected(ViewNode.class), "Views");
    }

    /** Main menu Collection > Drop: drops the selected views, else the selected collections. */
    public void dropSelection() {
        if (getSelectedItemNode() instanceof ViewNode) {
            dropViews();
        } else {
            dropCollections();
        }
    }

    private void dropNamed(List<? extends DatabaseBoundNode> nodes, String what) {
        List<String> names = new ArrayList<>();
        nodes.forEach(n -> names.add(n.getName()));
        if (!confirmDrop(what, names)) {
            return;
        }
        for (DatabaseBoundNode n : nodes) {
            DatabaseNode db = n.getDatabase();
            runOnServer("Drop " + what, db.getConnection(), db,
                    () -> db.getConnection().getDatabase(db.getName()).getCollection(n.getName()).drop());
        }
    }

    public void dropIndices() {
        List<IndexNode> indices = selected(IndexNode.class);
        List<String> names = new ArrayList<>();
        indices.forEach(i -> names.add(i.getName()));
        if (!confirmDrop("Indices", names)) {
            return;
        }
        for (IndexNode i : indices) {
            runOnServer("Drop Index", i.getConnection(), i.getParentNode(), () -> i.getConnection()
                    .getDatabase(i.getDatabaseName()).getCollection(i.getCollectionName()).dropIndex(i.getName()));
        }
    }

    /** Drops each selected GridFS bucket with its files and chunks collections. */
    public void dropBuckets() {
        List<DatabaseBoundNode> buckets = new ArrayList<>();
        for (Object o : treeView.getSelectedBuckets()) {
            buckets.add((DatabaseBoundNode) o);
        }
        List<String> names = new ArrayList<>();
        buckets.forEach(b -> names.add(b.getName()));
        if (!confirmDrop("Buckets", names)) {
            return;
        }
        for (DatabaseBoundNode b : buckets) {
            DatabaseNode db = b.getDatabase();
            runOnServer("Drop Bucket", db.getConnection(), db,
                    () -> GridFSBuckets.create(db.getConnection().getDatabase(db.getName()), b.getName()).drop());
        }
    }

    /** Removes every document of the selected collections. */
    public void clearCollections() {
        List<CollectionNode> colls = selected(CollectionNode.class);
        List<String> names = new ArrayList<>();
        colls.forEach(c -> names.add(c.getName()));
        if (names.isEmpty() || !Dialogs.confirm(shell, "Clear Collections",
                "Remove all documents from " + String.join(", ", names) + "?", "Clear")) {
            return;
        }
        for (CollectionNode c : colls) {
            runOnServer("Clear Collection", c.getConnection(), c, () -> c.getConnection()
                    .getDatabase(c.getDatabaseName()).getCollection(c.getName()).deleteMany(new Document()));
        }
    }

    /** Adds a database node to the selected connection. */
    public void addDatabase() {
        DataContext node = selectedNode();
        if (node != null) {
            app.addDatabase(node.getConnection());
        }
    }

    public void createCollection() {
        DatabaseNode db = selectedDatabase();
        String name = db == null ? null : ask("Add Collection", "Collection name in '" + db.getName() + "'", "");
        if (name != null) {
            runOnServer("Add Collection", db.getConnection(), db,
                    () -> db.getConnection().getDatabase(db.getName()).createCollection(name));
        }
    }

    /** Creates a view on the selected collection or view, asking for its name and pipeline. */
    public void addView() {
        DatabaseNode db = selectedDatabase();
        if (db == null) {
            return;
        }
        Object o = getSelectedItemNode();
        String source = (o instanceof CollectionNode || o instanceof ViewNode) ? ((DataContext) o).getName() : "";
        addViewOn(db.getConnection(), db.getName(), source);
    }

    /** Add View Here: creates a view whose source is the given collection. */
    public void addViewOn(Connection conn, String database, String source) {
        String name = ask("Add View", "View name", "");
        String on = name == null ? null : ask("Add View", "Source collection or view", source == null ? "" : source);
        String pipeline = on == null ? null : ask("Add View", "Pipeline (JSON array)", "[]");
        if (pipeline == null) {
            return;
        }
        List<Document> stages = new ArrayList<>();
        try {
            for (Object stage : Document.parse("{p: " + pipeline + "}").getList("p", Object.class)) {
                stages.add((Document) stage);
            }
        } catch (RuntimeException e) {
            Dialogs.showError(shell, "Add View", "The pipeline is not valid: " + e.getMessage());
            return;
        }
        runOnServer("Add View", conn, selectedDatabase(),
                () -> conn.getDatabase(database).createView(name, on, stages, new CreateViewOptions()));
    }

    /** Adds a GridFS bucket, that is its files and chunks collections, to the selected database. */
    public void addBucket() {
        DatabaseNode db = selectedDatabase();
        String name = db == null ? null : ask("Add GridFS Bucket", "Bucket name", "fs");
        if (name != null) {
            runOnServer("Add GridFS Bucket", db.getConnection(), db, () -> {
                MongoDatabase mdb = db.getConnection().getDatabase(db.getName());
                mdb.createCollection(name + ".files");
                mdb.createCollection(name + ".chunks");
            });
        }
    }

    public void renameCollection() {
        Object o = getSelectedItemNode();
        if (o instanceof CollectionNode) {
            CollectionNode c = (CollectionNode) o;
            String name = ask("Rename Collection", "New name", c.getName());
            if (name != null && !name.equals(c.getName())) {
                app.renameCollection(c.getConnection(), c.getDatabase(), c, name);
            }
        }
    }

    /** Renames a view by re-creating it under the new name with the same source and pipeline. */
    public void renameView() {
        Object o = getSelectedItemNode();
        if (!(o instanceof ViewNode)) {
            return;
        }
        ViewNode v = (ViewNode) o;
        String name = ask("Rename View", "New name", v.getName());
        if (name == null || name.equals(v.getName())) {
            return;
        }
        runOnServer("Rename View", v.getConnection(), v.getDatabase(), () -> {
            MongoDatabase mdb = v.getConnection().getDatabase(v.getDatabaseName());
            Document info = mdb.listCollections().filter(new Document("name", v.getName())).first();
            Document options = info == null ? new Document() : info.get("options", new Document());
            mdb.createView(name, options.getString("viewOn"), options.getList("pipeline", Document.class, new ArrayList<>()));
            mdb.getCollection(v.getName()).drop();
            shell.getDisplay().asyncExec(() -> treeView.notifyViewRenamed(v.getConnection(), v.getDatabase(), v, name));
        });
    }

    /** Copies the selected collection with its documents under a new name in the same database. */
    public void duplicateCollection() {
        Object o = getSelectedItemNode();
        if (!(o instanceof CollectionNode)) {
            return;
        }
        CollectionNode c = (CollectionNode) o;
        String name = ask("Duplicate Collection", "Name of the copy", c.getName() + "_copy");
        if (name != null) {
            runOnServer("Duplicate Collection", c.getConnection(), c.getDatabase(), () -> c.getConnection()
                    .getDatabase(c.getDatabaseName()).getCollection(c.getName())
                    .aggregate(List.of(new Document("$out", name))).toCollection());
        }
    }

    /** Shows the collection's validator as JSON and saves the edited one with collMod. */
    public void addValidator() {
        Object o = getSelectedItemNode();
        if (!(o instanceof CollectionNode)) {
            return;
        }
        CollectionNode c = (CollectionNode) o;
        MongoDatabase mdb = c.getConnection().getDatabase(c.getDatabaseName());
        Document info = mdb.listCollections().filter(new Document("name", c.getName())).first();
        Document options = info == null ? new Document() : info.get("options", new Document());
        String current = options.get("validator", new Document()).toJson();
        String edited = ask("Add/Edit Validator", "Validator of '" + c.getName() + "' (JSON)", current);
        if (edited != null) {
            runOnServer("Add/Edit Validator", c.getConnection(), c, () -> mdb.runCommand(
                    new Document("collMod", c.getName()).append("validator", Document.parse(edited))));
        }
    }

    /** Add Index on a collection, Modify Index on an index. */
    public void editIndex(Object node) {
        if (node instanceof IndexNode) {
            IndexNode i = (IndexNode) node;
            openIndexEditor(i.getConnection(), i.getDatabaseName(), i.getCollectionName(), i.getName(), false);
        } else if (node instanceof CollectionNode) {
            CollectionNode c = (CollectionNode) node;
            openIndexEditor(c.getConnection(), c.getDatabaseName(), c.getName(), null, false);
        }
    }

    public void showIndexProperties() {
        showIndexProperties(getSelectedItemNode());
    }

    public void showIndexProperties(Object node) {
        if (node instanceof IndexNode) {
            IndexNode i = (IndexNode) node;
            openIndexEditor(i.getConnection(), i.getDatabaseName(), i.getCollectionName(), i.getName(), true);
        }
    }

    private void openIndexEditor(Connection conn, String db, String coll, String index, boolean readOnly) {
        openTab(index == null ? "Add Index" : index, (folder, item) ->
                t3.eldanex.gui.index.IndexEditor.open(folder, item, conn, db, coll, index, readOnly));
    }

    // ---- reports -----------------------------------------------------------------------------

    /** Opens a tab that shows the JSON the command returns. */
    private void openReport(String title, Connection conn, Supplier<Document> command) {
        openTab(title, (folder, item) -> {
            Text text = new Text(folder, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
            text.setText("Loading ...");
            new Thread(() -> {
                String result;
                try {
                    result = command.get().toJson(JsonWriterSettings.builder().indent(true).build());
                } catch (Exception e) {
                    result = "Failed: " + e.getMessage();
                }
                String shown = result;
                text.getDisplay().asyncExec(() -> {
                    if (!text.isDisposed()) {
                        text.setText(shown);
                    }
                });
            }, title).start();
            return text;
        });
    }

    public void openDatabaseStats() {
        DatabaseNode db = selectedDatabase();
        if (db != null) {
            openReport("DB Statistics: " + db.getName(), db.getConnection(),
                    () -> db.getConnection().getDatabase(db.getName()).runCommand(new Document("dbStats", 1)));
        }
    }

    /** The collStats of every collection of the selected database. */
    public void openAllStats() {
        DatabaseNode db = selectedDatabase();
        if (db == null) {
            return;
        }
        openReport("Collection Statistics: " + db.getName(), db.getConnection(), () -> {
            MongoDatabase mdb = db.getConnection().getDatabase(db.getName());
            Document all = new Document();
            for (String name : mdb.listCollectionNames()) {
                try {
                    all.append(name, mdb.runCommand(new Document("collStats", name)));
                } catch (RuntimeException e) {
                    all.append(name, "Failed: " + e.getMessage());
                }
            }
            return all;
        });
    }

    public void openCollectionStats() {
        Object o = getSelectedItemNode();
        if (o instanceof CollectionNode) {
            CollectionNode c = (CollectionNode) o;
            openReport("Collection Statistics: " + c.getName(), c.getConnection(), () -> c.getConnection()
                    .getDatabase(c.getDatabaseName()).runCommand(new Document("collStats", c.getName())));
        }
    }

    /** Current Operations of the selected server, database or collection. */
    public void openCurrentOperations() {
        DataContext node = selectedNode();
        if (node == null) {
            return;
        }
        DatabaseNode db = selectedDatabase();
        StateBag bag = new StateBag("connection", node.getConnection(), "database", db == null ? null : db.getName());
        openTab("Current Operations", (folder, item) -> {
            bag.put("parent", folder);
            bag.put("tabItem", item);
            return new TaskMonitorTab().createView(bag);
        });
    }

    public void openServerStatus() {
        DataContext node = selectedNode();
        if (node != null) {
            openServerStatusTab(node.getConnection(), null);
        }
    }

    public void openServerStatusCharts() {
        DataContext node = selectedNode();
        if (node != null) {
            openServerStatusChartsTab(node.getConnection(), null);
        }
    }

    /** Server Build Info of the selected connection. */
    public void openServerInfo() {
        DataContext node = selectedNode();
        if (node != null) {
            openServerInfoTab(node.getConnection(), null);
        }
    }

    public void openServerStatusTab(ConnectionEntry member) {
        DataContext node = selectedNode();
        if (node != null) {
            openServerStatusTab(node.getConnection(), member);
        }
    }

    public void openServerStatusChartsTab(ConnectionEntry member) {
        DataContext node = selectedNode();
        if (node != null) {
            openServerStatusChartsTab(node.getConnection(), member);
        }
    }

    /** Server Build Info of one replica set member. */
    public void openServerInfoTab(ConnectionEntry member) {
        DataContext node = selectedNode();
        if (node != null) {
            openServerInfoTab(node.getConnection(), member);
        }
    }

    /** File menu server items: the connection of the tree selection. */
    public void openServerStatusTab(Session s) {
        openServerStatus();
    }

    public void openServerStatusChartsTab(Session s) {
        openServerStatusCharts();
    }

    private void openServerStatusTab(Connection conn, ConnectionEntry member) {
        openReport("Server Status" + suffix(member), conn, () -> app.runOnServer(conn, member, new Document("serverStatus", 1)));
    }

    private void openServerInfoTab(Connection conn, ConnectionEntry member) {
        openReport("Build Info" + suffix(member), conn, () -> app.runOnServer(conn, member, new Document("buildInfo", 1)));
    }

    private static String suffix(ConnectionEntry member) {
        return member == null ? "" : " (" + member.getName() + ")";
    }

    /** Operation counters and connections, read every two seconds while the tab is open. */
    private void openServerStatusChartsTab(Connection conn, ConnectionEntry member) {
        openTab("Server Status Charts" + suffix(member), (folder, item) -> {
            ServerStatusChart chart = new ServerStatusChart(folder, () -> app.runOnServer(conn, member, new Document("serverStatus", 1)));
            chart.start();
            return chart;
        });
    }

    public void openUsersTab(Connection conn, String database, String user) {
        Document cmd = new Document("usersInfo", user == null ? (Object) 1 : user);
        openReport("Users: " + database, conn, () -> conn.getDatabase(database).runCommand(cmd));
    }

    public void openRolesTab(Connection conn, String database, String role) {
        Document cmd = new Document("rolesInfo", role == null ? (Object) 1 : role).append("showPrivileges", true);
        openReport("Roles: " + database, conn, () -> conn.getDatabase(database).runCommand(cmd));
    }

    /** Manage Users of the selected database. */
    public void showUsersTab() {
        DatabaseNode db = selectedDatabase();
        if (db != null) {
            openUsersTab(db.getConnection(), db.getName(), null);
        }
    }

    public void showRolesTab() {
        DatabaseNode db = selectedDatabase();
        if (db != null) {
            openRolesTab(db.getConnection(), db.getName(), null);
        }
    }

    /** Opened from a user node: the users of that node's database. */
    public void manageUsers() {
        showUsersTab();
    }

    public void manageRoles() {
        showRolesTab();
    }

    public void openSelectedFunction() {
        Object o = getSelectedItemNode();
        if (o != null) {
            openFunctionsEditor(o instanceof DatabaseNode ? ((DatabaseNode) o).getFunctionsFolder() : o);
        }
    }

    /** The stored-functions editor of the node's database; an open one is brought to the front. */
    public FunctionsEditor openFunctionsEditor(Object node) {
        if (!(node instanceof DatabaseBoundNode)) {
            return null;
        }
        DatabaseNode db = ((DatabaseBoundNode) node).getDatabase();
        for (TabItemHost item : layoutManager.getTabItems()) {
            if (item.getControl() instanceof FunctionsEditor && ((FunctionsEditor) item.getControl()).isFor(db)) {
                layoutManager.addTabItem(item);
                return (FunctionsEditor) item.getControl();
            }
        }
        return openTab("Functions: " + db.getName(), (folder, item) -> new FunctionsEditor(folder, db));
    }

    /** Opens a direct connection to the selected replica set member. */
    public void openDirectReplicaConnection() {
        Object o = getSelectedItemNode();
        if (o instanceof DataContext) {
            app.connectDirect((DataContext) o);
        }
    }

    /** Compare To: opens Data Compare with the selection as source. */
    public void compareSelection() {
        TabManager.getInstance().openNewTab(TaskType2.DCS, treeView.getSelectedDescriptor());
    }

    /**
     * Analyze Schema: samples up to 1000 documents of the selected collection or view and shows
     * each field path with the types seen and how often.
     */
    public void openSchemaExplorer() {
        Object o = getSelectedItemNode();
        DatabaseNode db = selectedDatabase();
        if (!(o instanceof CollectionNode || o instanceof ViewNode) || db == null) {
            return;
        }
        DataContext n = (DataContext) o;
        openReport("Schema: " + n.getName(), n.getConnection(), () -> {
            Document fields = new Document();
            for (Document d : n.getConnection().getDatabase(db.getName()).getCollection(n.getName())
                    .aggregate(List.of(new Document("$sample", new Document("size", 1000))))) {
                countFields("", d, fields);
            }
            return fields;
        });
    }

    private static void countFields(String prefix, Document d, Document fields) {
        for (java.util.Map.Entry<String, Object> e : d.entrySet()) {
            String path = prefix + e.getKey();
            Object v = e.getValue();
            String type = v == null ? "null" : v.getClass().getSimpleName();
            Document types = (Document) fields.computeIfAbsent(path, k -> new Document());
            types.put(type, types.getInteger(type, 0) + 1);
            if (v instanceof Document) {
                countFields(path + ".", (Document) v, fields);
            }
        }
    }

    // ---- opening tabs ------------------------------------------------------------------------

    /** Creates a tab in the active folder, fills it through the factory and brings it forward. */
    private <T extends Control> T openTab(String title, BiFunction<TraversableControl, TabItemHost, T> factory) {
        TraversableControl folder = layoutManager.getActiveContainer();
        TabItemHost item = layoutManager.createTabItem(folder, false);
        item.setShowClose(true);
        item.setText(title);
        T content = factory.apply(folder, item);
        item.setControl(content);
        layoutManager.addTabItem(item);
        onShellActivatedBasic(shell);
        return content;
    }

    public BaseCollectionTab openCollectionTab(Connection conn, String database, String collection) {
        CollectionInfo info = conn.getCollectionInfo(database, collection);
        if (info != null && info.type == CollectionType.VIEW) {
            List<Document> pipeline = new ArrayList<>();
            info.options.getArray("pipeline", new BsonArray()).forEach(v -> pipeline.add(Document.parse(v.asDocument().toJson())));
            ViewInfo view = new ViewInfo(collection, info.getViewOn(), pipeline);
            return openTab(collection, (folder, item) -> ViewTab.create(folder, this, conn, item, database, view));
        }
        return openTab(collection, (folder, item) -> CollectionTab.create(folder, this, conn, item, database, collection));
    }

    /** Opens the collection after asking for the number of documents per page. */
    public void openCollectionTabWithPageSize(Connection conn, String database, String collection) {
        String size = ask("Custom Page Size", "Documents per page", "50");
        if (size != null && size.matches("\\d+") && Integer.parseInt(size) > 0) {
            openCollectionTab(conn, database, collection).setPageSize(Integer.parseInt(size));
        }
    }

    public AggregationBuilder openAggregationEditor(TraversableControl area, Connection conn, String database, String collection) {
        return closedOnDisconnect(openTab(collection, (folder, item) -> AggregationBuilder.create(folder, item, conn, database, collection)));
    }

    public MapReduceTab openMapReduce(TraversableControl area, Connection conn, String database, String collection,
            String map, String reduce, String query) {
        return closedOnDisconnect(openTab("Map-Reduce", (folder, item) -> MapReduceTab.create(folder, item, conn, database, collection, map, reduce, query)));
    }

    /** Registers the tab with the tree, which closes it when its connection is disconnected. */
    private <T extends Control & ConnectionAwareTab> T closedOnDisconnect(T tab) {
        treeView.addTreeListener(tab);
        tab.addDisposeListener(e -> treeView.removeTreeListener(tab));
        return tab;
    }

    public SqlTab openSqlTab(TraversableControl area, Connection conn, String database, String collection) {
        return openTab("SQL", (folder, item) -> SqlTab.create(folder, SWT.NONE, conn, database, collection, this, item));
    }

    /**
     * Opens IntelliShell on the connection, optionally straight to one member; the colour and
     * the result callbacks are handed to the shell tab.
     */
    public void openIntelliShell(LayoutManager layout, Connection conn, String database, String collection,
            Supplier<ConnectionEntry> member, Supplier<Color> color, Consumer<IntelliShellTab> onOpened,
            Consumer<Exception> onError) {
        try {
            IntelliShellTab tab = openTab("IntelliShell: " + (database == null ? conn.getName() : database),
                    (folder, item) -> new IntelliShellTab(folder, conn, database, collection, member));
            if (color != null && color.get() != null) {
                tab.setBackground(color.get());
            }
            onOpened.accept(tab);
        } catch (Exception e) {
            Logger.error(e, "Cannot open IntelliShell");
            onError.accept(e);
        }
    }

    public void openShellTab(LayoutManager layout, Connection conn, String database, String collection) {
        openIntelliShell(layout, conn, database, collection, null, null, t -> { },
                e -> Dialogs.showError(shell, "IntelliShell", e.getMessage()));
    }

    public void openGridFsView(Connection conn, String database, String bucket) {
        openTab(bucket, (folder, item) -> new GridFsView(folder, conn, database, bucket));
    }

    /** Edit View: the view's pipeline in the aggregation editor. */
    public void editView(Object view) {
        if (view instanceof ViewNode) {
            ViewNode v = (ViewNode) view;
            AggregationBuilder tab = openAggregationEditor(layoutManager.getActiveContainer(), v.getConnection(),
                    v.getDatabaseName(), v.getViewName());
            tab.loadView(v.getViewName());
        }
    }

    /** Edit View from a view tab: the view's pipeline in the aggregation editor. */
    public void openEditView(Connection conn, String viewName, Object viewInfo) {
        BaseCollectionTab tab = findBinding(session);
        if (tab != null) {
            openAggregationEditor(layoutManager.getActiveContainer(), conn, tab.getDatabase(), viewName).loadView(viewName);
        }
    }

    /** Opens the document a DBRef cell points to in a collection tab filtered on its id. */
    public void openReferenceView(Session s, String database, String collection, Object id) {
        DataContext node = selectedNode();
        BaseCollectionTab tab = findBinding(s);
        Connection conn = tab != null ? tab.getConnection() : node == null ? null : node.getConnection();
        if (conn != null) {
            openCollectionTab(conn, database, collection).setQueryText(new Document("_id", id).toJson());
        }
    }

    public void openJsonTab(JsonDocumentModel model) {
        model.open(shell);
    }

    /** A saved collection import in its tab. */
    public ImportDialog openJsonTab(CollectionImportTask task) {
        return openTab(task.getName(), (folder, item) -> ImportDialog.create(folder, item, task.getName(), task.getUnit()));
    }

    /** A saved BSON folder import in its tab. */
    public BsonFolderImportTab openFileTab(BsonFolderImportTask task) {
        return openFileTab(task.getName(), task.getUnits(), task.getSourcePath(), task.getConnectionId(), false);
    }

    /** BSON import units (a mongodump folder or archive) in their tab. */
    public BsonFolderImportTab openFileTab(String name, List<ImportUnit> units, String sourcePath, UUID connectionId, boolean archive) {
        return openTab(name, (folder, item) -> BsonFolderImportTab.create(folder, item, units, name, sourcePath, connectionId, archive));
    }

    public TasksTabView openTasksTab() {
        for (TabItemHost item : layoutManager.getTabItems()) {
            if (item.getControl() instanceof TasksTabView) {
                layoutManager.addTabItem(item);
                return (TasksTabView) item.getControl();
            }
        }
        return openTab("Tasks", (folder, item) -> TasksTabView.create(folder));
    }

    /** Reloads the open Tasks tab after a task was saved, renamed or deleted. */
    public void refreshTasks() {
        for (TabItemHost item : layoutManager.getTabItems()) {
            if (item.getControl() instanceof TasksTabView) {
                ((TasksTabView) item.getControl()).reload();
            }
        }
    }

    /** Shows the Operations pane with the running imports, exports and other operations. */
    public void showTaskView() {
        ((SashForm) operationsView.getParent()).setMaximizedControl(null);
        operationsView.refresh();
    }

    // ---- File menu on the active tab ---------------------------------------------------------

    /** File > Open IntelliShell: for the tree selection, else for the active tab's collection. */
    public void openDefaultCollection(ActiveComponent tab) {
        if (treeView.isFocused() || !(tab instanceof BaseCollectionTab)) {
            treeView.openIntelliShell();
        } else {
            BaseCollectionTab c = (BaseCollectionTab) tab;
            openShellTab(layoutManager, c.getConnection(), c.getDatabase(), c.getCollection());
        }
    }

    /** File > Open SQL. */
    public void openSqlTabForTab(ActiveComponent tab) {
        if (treeView.isFocused() || !(tab instanceof BaseCollectionTab)) {
            treeView.openSqlTab();
        } else {
            BaseCollectionTab c = (BaseCollectionTab) tab;
            openSqlTab(layoutManager.getActiveContainer(), c.getConnection(), c.getDatabase(), c.getCollection());
        }
    }

    /** File > Open Script: loads a file into the active script editor. */
    public void openFileTab(ActiveComponent tab) {
        if (!(tab instanceof ScriptEditor)) {
            Dialogs.showInfo(shell, "Open Script", "Please open an IntelliShell or SQL tab first.");
            return;
        }
        FileDialog d = new FileDialog(shell, SWT.OPEN);
        String path = d.open();
        if (path != null) {
            try {
                ((ScriptEditor) tab).setScript(path, Files.readString(new File(path).toPath(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                Dialogs.showError(shell, "Open Script", e.getMessage());
            }
        }
    }

    /** File > Save Script. */
    public void openSelectedDocument(ActiveComponent tab) {
        if (tab instanceof ScriptEditor) {
            ((ScriptEditor) tab).save(false);
        }
    }

    /** File > Save Script As... */
    public void onTabActivated(ActiveComponent tab) {
        if (tab instanceof ScriptEditor) {
            ((ScriptEditor) tab).save(true);
        }
    }

    // ---- Help ----------------------------------------------------------------------------------

    /** Help > About: the program's name and version. */
    public void openHelpDialog(Shell parent) {
        org.eclipse.jface.dialogs.MessageDialog.openInformation(parent, "About " + InsertionMode.getName(),
                InsertionMode.getName() + "\nVersion " + InsertionMode.getVersionInfo().getVersionString());
    }

    /** Help > Quickstart. */
    public void showQuickstart() {
        for (TabItemHost item : layoutManager.getTabItems()) {
            if (item.getControl() instanceof WelcomeTabWeb) {
                layoutManager.addTabItem(item);
                return;
            }
        }
        layoutManager.onQuickstartChanged();
    }

    /** Help > What's New: the release notes in the system browser. */
    public void showWhatsNew() {
        Program.launch(mongo.utils.Links.ReleaseNotesUrl.getUrl());
    }

    // ---- paste -------------------------------------------------------------------------------

    /** Copies every collection of the source database into the target database. */
    public void pasteDatabase(DatabaseNode source, DatabaseNode target) {
        app.copyCollections(source.getConnection(), source.getName(), null, target);
    }

    /** Copies the collections and views into the target database. */
    public void pasteCollections(List colls, List views, DatabaseNode target) {
        List<String> names = new ArrayList<>();
        Connection conn = null;
        String db = null;
        for (List list : new List[]{colls, views}) {
            if (list != null) {
                for (Object o : list) {
                    DatabaseBoundNode n = (DatabaseBoundNode) o;
                    names.add(n.getName());
                    conn = n.getConnection();
                    db = n.getDatabase().getName();
                }
            }
        }
        if (conn != null) {
            app.copyCollections(conn, db, names, target);
        }
    }

    /** Appends the documents of the copied collections to the target collection. */
    public void pasteCollectionsInto(List colls, CollectionNode target) {
        for (Object o : colls) {
            CollectionNode c = (CollectionNode) o;
            app.copyDocuments(c.getConnection(), c.getDatabaseName(), c.getName(), target);
        }
    }

    /** Creates the copied indices on the target collection. */
    public void pasteIndices(List indices, CollectionNode target) {
        for (Object o : indices) {
            IndexNode i = (IndexNode) o;
            runOnServer("Paste Index", target.getConnection(), target, () -> {
                Document spec = i.getConnection().getDatabase(i.getDatabaseName()).getCollection(i.getCollectionName())
                        .listIndexes().into(new ArrayList<>()).stream().filter(d -> i.getName().equals(d.getString("name")))
                        .findFirst().orElseThrow(() -> new IllegalStateException("Index " + i.getName() + " is gone"));
                spec.remove("ns");
                spec.remove("v");
                target.getConnection().getDatabase(target.getDatabaseName()).runCommand(new Document("createIndexes",
                        target.getName()).append("indexes", List.of(spec)));
            });
        }
    }

    // ---- tasks, export and import ------------------------------------------------------------

    /** Starts a new task of the type, in its own tab. */
    public void runTask(TaskType2 type) {
        if (type.canBeUsedWithCurrentLicense(false)) {
            TabManager.getInstance().openNewTab(type, treeView.getSelectedDescriptor());
        }
    }

    /** Export from the tree selection, through the export wizard. */
    public void onExportRequested() {
        treeView.exportSelection();
    }

    private static final TaskType2[] IMPORT_TYPES = {TaskType2.JSON_IMPORT, TaskType2.CSV_IMPORT,
        TaskType2.BSON_FOLDER_IMPORT, TaskType2.BSON_ARCHIVE_IMPORT, TaskType2.SQL_IMPORT, TaskType2.COLLECTION_IMPORT};

    /** Import: the kind of import is chosen first, then its tab opens. */
    public void chooseImportTask() {
        String[] labels = new String[IMPORT_TYPES.length + 1];
        for (int i = 0; i < IMPORT_TYPES.length; i++) {
            labels[i] = IMPORT_TYPES[i].getDescription();
        }
        labels[IMPORT_TYPES.length] = IDialogConstants.CANCEL_LABEL;
        int choice = new org.eclipse.jface.dialogs.MessageDialog(shell, "Import", null, "What do you want to import?",
                org.eclipse.jface.dialogs.MessageDialog.QUESTION, IMPORT_TYPES.length, labels).open();
        if (choice >= 0 && choice < IMPORT_TYPES.length) {
            runTask(IMPORT_TYPES[choice]);
        }
    }

    /** Export from the tree: a new export tab with the chosen sources and options. */
    public void startExport(List sources, ExportOptions options, String origin) {
        openExportTab(sources, options);
    }

    /** Runs the export of an export tab. */
    public void startExport(ExportModel model) {
        app.getImportExport().startExport(model, new ExportContext(model.getOptions()));
        showTaskView();
    }

    /** Export from a collection tab's export wizard: a new export tab with its sources. */
    public void runExport(List tasks, Object settings, String origin) {
        openExportTab(tasks, (ExportOptions) settings);
    }

    private void openExportTab(List sources, ExportOptions options) {
        ExportTab tab = openTab("Export", (folder, item) -> ExportTab.create(folder, item));
        tab.addUnits(sources, (ExportRequest) options);
    }

    /** Runs a CSV import. */
    public void runExportBundle(ImportConfig config) {
        app.getImportExport().importCsv(config, this::afterImport, new ExportContext(new ExportOptions()));
        showTaskView();
    }

    /** Runs JSON imports, one per source file or folder. */
    public void runExportList(List<JsonImportUnit> units) {
        List<ImportItem> items = new ArrayList<>();
        for (JsonImportUnit u : units) {
            boolean folder = u.getSource() instanceof FileSource && Files.isDirectory(((FileSource) u.getSource()).getPath());
            items.add(new ImportItem(u.getSource(), u.getTarget(), folder));
        }
        app.getImportExport().importJson(items, this::afterImport, new ExportContext(new ExportOptions()));
        showTaskView();
    }

    /** An import finished: the tree shows the new collections. */
    private void afterImport() {
        shell.getDisplay().asyncExec(() -> {
            if (!treeView.isDisposed()) {
                treeView.refreshView(false);
            }
        });
    }

    /** Opens a SQL connection by id; the callbacks are told the result. */
    public void openSqlConnection(UUID id, Consumer<MetadataProvider> onOpened, Consumer<Exception> onError) {
        app.openSqlConnection(id, onOpened, onError);
    }

    /** Listener handed to data compare tabs: a finished comparison refreshes the tree. */
    public Runnable createTabListener() {
        return () -> treeView.refreshView(false);
    }

    // ---- tree notifications ------------------------------------------------------------------

    public void userAdded(Connection conn, String database, Object user) {
        app.refresh(conn, database);
    }

    public void userUpdated(Connection conn, String database, String name, Object user) {
        app.refresh(conn, database);
    }

    public void usersDropped(Connection conn, String database, List names) {
        app.refresh(conn, database);
    }

    public void roleAdded(Connection conn, String database, Object role) {
        app.refresh(conn, database);
    }

    public void roleUpdated(Connection conn, String database, Object role) {
        app.refresh(conn, database);
    }

    public void rolesRemoved(Connection conn, String database, List names) {
        app.refresh(conn, database);
    }

    public void functionRenamed(Connection conn, String database, String oldName, String newName) {
        app.refresh(conn, database);
    }

    public void functionsRemoved(Connection conn, String database, List names) {
        app.refresh(conn, database);
    }

    /** After a rename: open tabs of the collection are told the new name. */
    public void updateTreeItem(Connection conn, DatabaseNode database, DataContext collection, String newName) {
        connectionEvents.forEach(l -> l.collectionRenamed(conn, database, (SelectableNode) collection, newName));
        if (collection instanceof CollectionNode) {
            treeView.notifyRenamed(conn, database, (CollectionNode) collection, newName);
        }
    }

    public void renameNode(DataContext node, String newName) {
        treeView.renameNode(node, newName);
    }

    public void onCollectionError(Throwable error) {
        Dialogs.showError(shell, "Collection", error.getMessage());
    }

    public void refreshConnection(Connection conn, String database) {
        app.refresh(conn, database);
    }

    // ---- finding what the menus act on -------------------------------------------------------

    /**
     * The control of the type that has the focus inside the active tab, or the active tab's
     * content itself, or null.
     */
    private <T> T find(Session s, Class<T> type) {
        TabItemHost item = s == null ? null : s.getTabItemHost();
        Control content = item == null ? null : item.getControl();
        for (Control c = shell.getDisplay().getFocusControl(); c != null && content != null; c = c.getParent()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c == content) {
                break;
            }
        }
        return type.isInstance(content) ? type.cast(content) : null;
    }

    /** The collection or view tab that is active, or null. */
    public BaseCollectionTab findBinding(Session s) {
        return find(s, BaseCollectionTab.class);
    }

    public TabHelper findTabHelper(Session s) {
        return find(s, TabHelper.class);
    }

    public RestoreHelper findRestoreHelper(Session s) {
        return find(s, RestoreHelper.class);
    }

    /** The active aggregation editor's builder, or null. */
    public AggregationBuilder findMaskingHelper(Session s) {
        return find(s, AggregationBuilder.class);
    }

    /** The GridFS view that is the active tab, or null. */
    public GridFsView findGridFsView(Session s) {
        return find(s, GridFsView.class);
    }

    public QueryPanel findQueryPanel(Session s) {
        return find(s, QueryPanel.class);
    }

    public FilterPanel findFilterPanel(Session s) {
        return find(s, FilterPanel.class);
    }

    public FormController findFormController(Session s) {
        return find(s, FormController.class);
    }

    /** The document editor that has the focus, or null. */
    public DocsEditor findExportHelper(Session s) {
        return find(s, DocsEditor.class);
    }

    public DocsEditor findDocsEditor(Session s) {
        return findExportHelper(s);
    }
}
