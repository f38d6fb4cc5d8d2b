/*
 * Provides an editor tab where a SQL script is written, run or explained against one database,
 * with results shown in a lower tab folder. The private constructor builds the database info bar
 * with its history and bookmark toolbar, then the run toolbar, the completing SQL editor and the
 * result folder; `create` then calls `initLayout`. Running goes from a key binding or button
 * through `resolveQueryAtCursorOrSelection` to a `QueryRun`, whose result `executeQuery` stores in
 * `currentResult` for `showResults` to draw. Document results render on the UI thread, while
 * aggregate results are fetched on a background thread and passed back through `asyncExec`. The
 * tab also loads and saves script files, and `saveState` writes the keys that the restoring
 * constructor reads back.
 */
package t3.eldanex.gui.sqltab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.history.QueryItem;
import t3.eldanex.gui.history.TabKind;
import t3.eldanex.gui.history.TabStateKey;
import t3.eldanex.gui.querycode.QueryCodeView;
import t3.eldanex.mongodb.sql.assist.CompleterAdapter;
import t3.eldanex.mongodb.sql.assist.SqlCompletionProcessor;
import mongo.utils.Checkable;
import mongo.utils.DocsFilter;
import mongo.utils.DocsToolPanel;
import mongo.utils.NamedThread;
import mongo.utils.Platform;
import mongo.utils.PluralText;
import mongo.utils.RecentItems;
import mongo.utils.RecentType;
import mongo.utils.ScriptEditor;
import t3.utils.analytics.UsageLogger;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionListener;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocumentPanel;
import t3.utils.docsview.ExportableDocs;
import t3.utils.docsview.aggregate.AggregateView;
import t3.utils.editor.ExportFormatType;
import t3.utils.editor.view.HelpView;
import t3.utils.explain.ExplainMode;
import t3.utils.explain.view.ExplainPanel;
import t3.utils.export.ExportOptions;
import t3.utils.gui.ExtendedMenuItem;
import app.utils.gui.FindableTab;
import t3.utils.gui.FocusAwareControl;
import t3.utils.gui.FocusTarget;
import t3.utils.gui.TabType;
import t3.utils.gui.TextIndent;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.help.ActionBinder;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;
import t3.utils.parsing.ParseException;
import t3.utils.history.ManagerDialog;
import t3.utils.history.QueryManagerTab;
import t3.utils.history.SubTab;
import t3.utils.query.results.AggregateResult;
import t3.utils.query.results.DocumentResult;
import t3.utils.query.results.QueryResult;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ChangeListener;
import t3.utils.sql.clause.SqlNames;
import t3.utils.sql.clause.Statement;
import t3.utils.sql.clause.StatementList;
import t3.utils.sql.completion.SchemaCache;
import t3.utils.sql.completion.SqlCompleter;
import t3.utils.sql.clause.errors.SqlSyntaxException;
import t3.utils.state.StateBag;
import t3.utils.state.PersistedState;
import t3.utils.state.TabState;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.ProgressPanel;
import t3.utils.swt.SplitPanel;
import t3.utils.tabs.TabFolder;
import t3.utils.tabs.TextCommenter;
import t3.utils.tabs.WidgetFactory;
import t3.utils.tabs.core.ConnectedTab;
import t3.utils.ui.tabs.TabItemHost;

/**
 * A tab that provides a SQL script editor to run queries against a
 * single database on a server.
 */
public final class SqlTab extends ConnectedTab
        implements ConnectionListener, Checkable, DocsToolPanel, ScriptEditor,
        ExportableDocs, FindableTab, FocusAwareControl {
    /**
     * Given to the host item as its title prefix, so `updateTabTitle` produces titles such as
     * "SQL: sales.orders".
     */
    private final String sqlPrefix = "SQL: ";
    private DatabaseInfoBar databaseInfoBar;
    private static final String TAB_KEY = "SqlTab";
    /**
     * Static, so every SQL tab shares the store that `createHistoryBar` last assigned; the
     * bookmark store below works the same way.
     */
    static HistoryStore historyStore;
    static BookmarkStore bookmarkStore;
    /**
     * `updateBookmarkIcon` switches its image between the plain and the selected star.
     */
    ToolItem bookmarkButton;
    AppWindow appWindow;
    QueryCodeView queryCodeView;
    HelpView sqlEditorPanel;
    private TabFolder resultTabs;
    CTabItem resultTab;
    private StackLayout resultStack;
    private AggregateView aggregateDocsView;
    private DocumentPanel resultDocsView;
    private Composite aggregateComposite;
    private HelpView queryTextEditor;
    private CTabItem explainTab;
    ExplainPanel explainView;
    /**
     * Set by `executeQuery` and read by `showResults` and `getDocsView`; it stays null until the
     * first run, and `showResults` does nothing while it is null.
     */
    private QueryResult currentResult = null;
    /**
     * `executeQuery` sets this false and `showResults` sets it true once it has drawn the current
     * result, so later calls such as those from `getDocsView` neither redraw nor start a second
     * aggregate thread.
     */
    private boolean resultsPending;
    /**
     * Start time of the latest aggregate run; the background thread's UI callback reads it later,
     * so a newer run overwrites the value an older callback shows.
     */
    private LocalDateTime lastRunTime;
    /**
     * Null until a script is opened or saved; `getDisplayName` then falls back to the interface
     * default.
     */
    private String filePath = null;
    private boolean scriptDirty = false;
    /**
     * Set true by each edit of the SQL text and cleared after programmatic loads; `isSaveRequired`
     * combines it with `scriptDirty`.
     */
    private boolean saveRequested = false;
    /**
     * Set true by `explainQuery` and back to false by `runQuery`.
     */
    boolean explainMode = false;
    /**
     * Switched by the result folder's Activate and Deactivate listeners; `getActiveTabFolder`,
     * `focusNext` and `focusPrevious` depend on it.
     */
    FocusTarget focusedTab = FocusTarget.TOP_LEVEL_TAB;
    StyledText sqlText;
    private ToolItem runButton;
    private ToolItem explainButton;
    private TabItemHost tabItem;
    private Composite resultArea;
    /**
     * Created by `createQueryRunner` during construction; `refreshQueryContext` swaps its schema
     * cache when the connection or collection changes.
     */
    private SqlCompleter queryContext;

    /**
     * Callers need this factory rather than the constructor so that `initLayout` runs after
     * construction; the state-restoring constructor does not call `initLayout` itself.
     */
    public static SqlTab create(
            Composite parent,
            int style,
            Connection connection,
            String databaseName,
            String collectionName,
            AppWindow app,
            TabItemHost tabItem) {
        SqlTab tab = new SqlTab(parent, style, connection, databaseName, collectionName, app, tabItem);
        tab.initLayout();
        return tab;
    }

    /**
     * Constructor to initialize a new SQL Tab.
     */
    private SqlTab(
            Composite parent,
            int style,
            Connection connection,
            String database,
            String collection,
            AppWindow app,
            TabItemHost tabItem) {
        // In the restore path `connection` arrives as null here and is filled in later by
        // `restoreConnection`.
        super(parent, style, connection);
        Preconditions.checkNotNull(database, "database");
        Preconditions.checkNotNull(app, "app window");
        this.tabItem = tabItem;
        // The prefix has to be in place before any call to `updateTabTitle`, which begins each
        // title with it.
        this.tabItem.setTitlePrefix(sqlPrefix);
        this.appWindow = app;

        this.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(0, 0).create());
        // The dispose listener removes this registration so a closed tab is no longer told about
        // collection renames.
        AppWindow.getInstance().getConnectionEvents().addListener(this);
        addDisposeListener(e -> AppWindow.getInstance().getConnectionEvents().removeListener(this));

        // The info bar is built first because `createQueryRunner` below reads its collection name
        // when it builds the schema cache.
        createDatabaseInfoBar(this, database, collection);
        createToolBar(this);
        Composite sqlPanel = new Composite(this, SWT.NONE);
        sqlPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(2, 1).create());
        sqlPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());

        SplitPanel split = new SplitPanel(sqlPanel, SWT.SMOOTH | SWT.VERTICAL);
        split.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        split.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        split.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The completion processor gets a completer whose schema cache is bound to the connection,
        // database and collection current at this point.
        SqlCompletionProcessor processor = new SqlCompletionProcessor(createQueryRunner(), () -> true);
        sqlEditorPanel = new HelpView(split, SWT.BORDER, ExportFormatType.SQL, 6, processor);
        sqlEditorPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        sqlEditorPanel.setEditorHandler(new SqlEditorHandler(this));
        registerWidget(sqlEditorPanel, "sqlEditor");

        sqlText = sqlEditorPanel.getViewer().getTextWidget();
        // Each edit marks the script as needing a save and refreshes the run icons and the
        // bookmark star, since both depend on the selection and text.
        sqlText.addModifyListener(e -> {
            setSaveRequested(true);
            updateRunButtons();
            updateBookmarkIcon();
        });

        ShortcutRegistry shortcuts = createEditorKeyBindings();
        ActionBinder.attach(sqlText, shortcuts);
        sqlText.addSelectionListener(new EditorSelectionListener(this));

        // Initialize the query text.
        if (!StringUtils.isBlank(collection)) {
            // A collection name that is not a simple name is wrapped in brackets, so "my coll"
            // yields "select *\nfrom [my coll];\n".
            String mcol = SqlNames.isSimpleName(collection) ? collection : "[" + collection + "]";
            sqlText.setText("select *\nfrom " + mcol + ";\n");
            // Puts the caret at offset 8, right after "select *", ready for the column list.
            sqlText.setCaretOffset("select *".length());
        }

        // Context menu of the SQL editor.
        Menu menu = sqlEditorPanel.getContextMenu();
        // The listener receives the menu so it can fill it each time it opens.
        menu.addMenuListener(new EditorMenuListener(this, menu));

        // Create the Result Tab Folder.
        resultTabs = createResultTabs(split);
        resultTabs.addSelectionListener(new ResultTabsSelectionListener(this));

        // Initialize the pane weights.
        split.setWeights(new int[]{2, 3});
        // Deferred to the event loop so the editor takes focus only after construction has
        // finished.
        getDisplay().asyncExec(() -> sqlEditorPanel.setFocus());
        // Setting the initial text fired the modify listener and flagged a save, so the flag is
        // cleared here; a fresh tab does not count as unsaved.
        setSaveRequested(false);
        // The run and explain buttons were created without images; this first call gives them
        // their icons and tooltips.
        updateRunButtons();

        // Only a change to the "shortcutManager" setting matters, because the button tooltips show
        // the bound shortcut; the update runs on the UI thread and is skipped for a disposed tab.
        ChangeListener r =
                newProperties -> {
                    AsyncUtils.runOnUiSafely(this, () -> {
                        if (newProperties.contains("shortcutManager")) {
                            updateRunButtons();
                        }
                    });
                };
        AppSettings.getInstance().addListener(r);
        // Removing the listener on dispose keeps the settings from calling into a disposed tab.
        addDisposeListener(e -> AppSettings.getInstance().removeListener(r));
        tabItem.setShowClose(true);
        tabItem.setControl(this);
        registerTabItem(tabItem);
    }

    /**
     * Besides returning the adapter, this assigns `queryContext`, which `executeQuery` and
     * `refreshQueryContext` later use.
     */
    private CompleterAdapter createQueryRunner() {
        queryContext = new SqlCompleter(null);
        queryContext.setMetadata(
                new SchemaCache(getConnection(), this.getDatabaseName(), databaseInfoBar.getCollectionName()));
        return new CompleterAdapter(queryContext);
    }

    /**
     * With a completer present only its schema cache is replaced; otherwise a whole new completion
     * processor is built and installed in the editor.
     */
    public void refreshQueryContext() {
        if (queryContext != null) {
            queryContext.setMetadata(
                    new SchemaCache(getConnection(), this.getDatabaseName(), databaseInfoBar.getCollectionName()));
        } else {
            SqlCompletionProcessor processor = new SqlCompletionProcessor(createQueryRunner(), () -> true);
            sqlEditorPanel.setCompletionProcessor(processor);
        }
    }

    /**
     * Constructor to initialize a SQL Tab for restore from a state object.
     */
    SqlTab(TabState state, StateBag context) {
        // The parent, app window and host item come from the context bag, and the style, database
        // and collection from the saved state under the same keys that `saveState` writes; a
        // missing "style" key would fail on `intValue`.
        this(
                (Composite) context.get("parent"), ((Integer) state.get("style")).intValue(), null,
                (String) state.get("connectionInfo.database"),
                (String) state.get("connectionInfo.collection"),
                (AppWindow) context.get("appWindow"),
                (TabItemHost) context.get("tabItem"));
        // Restore order: base state, the selected result tab, then editor text and caret, and last
        // the connection, whose callback fills in the parts that need a live connection.
        restoreBaseState();
        restoreTabIndex(state);
        restoreEditorState(state);
        restoreConnection(
                state,
                (Consumer<Connection>) c -> {
                    // Once the connection is back, the info bar gets it and the completer's schema
                    // cache is rebuilt, since both were made with a null connection.
                    databaseInfoBar.setConnection(c);
                    getParent().redraw();
                    refreshQueryContext();
                });
    }

    @Override
    public void updateTabTitle(TabItemHost tab, String name) {
        // Returns early for a disposed host item, so a late rename or result cannot touch a closed
        // tab.
        if (tab.isDisposed()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(tab.getTitlePrefix());
        sb.append(getDatabaseName());
        // The collection part is added only when the setting asks for it and a name exists; for
        // database "sales" and collection "orders" the title becomes "SQL: sales.orders", and
        // otherwise "SQL: sales".
        if (AppSettings.getInstance().isCollectionInTabTitle() && !Strings.isNullOrEmpty(name)) {
            sb.append(".");
            sb.append(name);
        }
        tab.setText(sb.toString());
    }

    /**
     * Creates the database info panel.
     */
    private void createDatabaseInfoBar(Composite parent, String dbName, String collName) {
        // The bar is built for collection nodes with no extra option, and the history and bookmark
        // toolbar is added next to it in the same parent.
        databaseInfoBar =
                DatabaseInfoBar.create(parent, getConnection(), dbName, collName, NodeKind.COLLECTION, Optional.empty());
        createHistoryBar(databaseInfoBar, parent);
    }

    /**
     * Creates the main toolbar with run buttons.
     */
    private void createToolBar(Composite parent) {
        Composite controlPanel = new Composite(parent, SWT.NONE);
        controlPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        // Six columns spanning both columns of the tab, with a 3 pixel bottom margin to separate
        // the toolbar from the editor.
        controlPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(6).margins(0, 0).extendedMargins(0, 0, 0, 3).create());

        // The vertical indent is 4 pixels on macOS and 2 elsewhere, and the tutorial link below
        // uses the same indent so both line up.
        final int vertMargin = Platform.isMac() ? 4 : 2;
        ToolBar bar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(controlPanel);
        bar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, vertMargin).create());

        ToolItem openButton = new ToolItem(bar, SWT.DROP_DOWN);
        openButton.setImage(IconPaths.getImage(IconNames.Open));
        openButton.setToolTipText("&Open a SQL script");
        // The listener receives the button so it can handle the drop-down part separately from a
        // plain click.
        openButton.addSelectionListener(new OpenScriptListener(this, openButton));

        Menu fileMenu = new Menu(getShell(), SWT.POP_UP);
        // The menu belongs to the shell, not to this tab, so it has to be disposed together with
        // the tab.
        addDisposeListener(e -> fileMenu.dispose());

        ExtendedMenuItem saveItem = new ExtendedMenuItem(fileMenu, SWT.PUSH);
        saveItem.setText("Save the current SQL script");
        saveItem.addSelectionListener(new SaveScriptListener(this));

        ExtendedMenuItem saveAsItem = new ExtendedMenuItem(fileMenu, SWT.PUSH);
        saveAsItem.setText("Save the current SQL script as...");
        saveAsItem.addSelectionListener(new SaveScriptAsListener(this));

        ToolItem saveButton = new ToolItem(bar, SWT.DROP_DOWN);
        saveButton.setImage(IconPaths.getImage(IconNames.Save));
        saveButton.setToolTipText("Save the current SQL script");
        // The listener receives the toolbar and the save menu so it can show that menu under the
        // drop-down arrow.
        saveButton.addSelectionListener(new SaveButtonListener(this, saveButton, bar, fileMenu));

        AsyncUtils.addSeparator(bar, 16);
        // These buttons get their images and tooltips from `updateRunButtons`, not here.
        runButton = new ToolItem(bar, SWT.PUSH);
        runButton.addSelectionListener(new RunButtonListener(this));

        explainButton = new ToolItem(bar, SWT.PUSH);
        explainButton.addSelectionListener(new ExplainButtonListener(this));
        AsyncUtils.addSeparator(bar, 16);

        Link sqlLink = new Link(controlPanel, SWT.NONE);
        sqlLink.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
                .indent(Platform.isMac() ? 0 : 6, vertMargin).create());
        sqlLink.setText("<a>3T SQL Tutorial</a>");
        sqlLink.addSelectionListener(new TutorialLinkListener(this));
    }

    final TabStateKey createStateKey() {
        // The key depends only on the tab kind, so every SQL tab shares one stored last path.
        return new TabStateKey(TabKind.SQLTAB.getStoreKey());
    }

    public void openHistory() {
        // Opens the manager dialog on its history sub-tab rather than the bookmark one.
        createHistoryDialog(true).open();
    }

    final ManagerDialog createHistoryDialog(boolean historyTab) {
        // The callbacks apply a chosen item to the editor and refresh the star, refresh the star
        // after other changes, and pass bookmark requests to `bookmarkQuery`, ignoring any item
        // that is not a `SqlItem`.
        return new ManagerDialog(getShell(), QueryManagerTab.SQL_TAB,
                historyTab ? SubTab.HISTORY : SubTab.BOOKMARK, Optional.empty(), historyStore,
                bookmarkStore, c -> {
                    applyHistoryItem(c);
                    updateBookmarkIcon();
                }, v -> updateBookmarkIcon(), null, c -> {
                    if (!(c instanceof SqlItem)) {
                        return;
                    }
                    bookmarkQuery((SqlItem) c);
                });
    }

    final void applyHistoryItem(QueryItem item) {
        // Items of other query kinds are ignored, as is any call after the editor is gone.
        if (AsyncUtils.isDisposed(sqlEditorPanel) || !(item instanceof SqlItem)) {
            return;
        }
        sqlEditorPanel.setText(item.toString());
        int cursorPosition = sqlEditorPanel.getText().length();
        // An empty range at the end of the new text leaves the caret after the last character with
        // nothing selected.
        sqlEditorPanel.setSelectedRange(cursorPosition, cursorPosition);
        refreshState();
    }

    final void updateBookmarkIcon() {
        // The bookmark store is null until `createHistoryBar` has run, so calls that come earlier
        // during construction return here.
        if (AsyncUtils.isDisposed(sqlEditorPanel) || bookmarkStore == null) {
            return;
        }
        String currentText = sqlEditorPanel.getText();
        // Membership is checked with an item built only from the current text, with no timestamp,
        // and `bookmarkStore.contains` decides the match.
        SqlItem item = new SqlItem(currentText, null);
        if (bookmarkStore.contains(item)) {
            bookmarkButton.setImage(IconPaths.getImage(IconNames.FavoriteSelected));
        } else {
            bookmarkButton.setImage(IconPaths.getImage(IconNames.Favorite));
        }
    }

    /**
     * History/Bookmark button handling.
     */
    private void createHistoryBar(Composite infoBar, Composite parent) {
        // Both static stores are assigned here on each tab creation, so all open tabs use the same
        // pair.
        historyStore = HistoryStore.getInstance();
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.swtDefaults().create());
        composite.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).create());

        final Menu pmenu = new Menu(getShell(), SWT.POP_UP);
        // Like the save menu, these shell-owned popup menus are disposed together with the tab.
        addDisposeListener(e -> pmenu.dispose());

        ToolBar historyControlPanel = (ToolBar) WidgetFactory.TOOLBAR.createWidget(composite);
        historyControlPanel.setLayoutData(
                GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).indent(0, 4).grab(true, false).create());

        AsyncUtils.addSeparator(historyControlPanel, 16);
        ToolItem history = new ToolItem(historyControlPanel, SWT.DROP_DOWN);

        history.setImage(IconPaths.getImage(IconNames.History));
        history.setToolTipText("Search SQL Query History");
        // The listener receives the panel and menu so the drop-down arrow can show the history
        // menu below the button.
        history.addSelectionListener(
                new HistoryButtonListener(this, history, parent, infoBar, historyControlPanel, pmenu));

        MenuItem searchHistory = new MenuItem(pmenu, SWT.NONE);
        searchHistory.setText("SQL Query History");
        searchHistory.addSelectionListener(new ShowHistoryListener(this));
        MenuItem clearHistory = new MenuItem(pmenu, SWT.NONE);
        clearHistory.setText("Clear SQL Query History");
        clearHistory.addSelectionListener(new ClearHistoryListener(this));

        bookmarkStore = BookmarkStore.getInstance();
        final Menu fmenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> fmenu.dispose());

        // The listener fills the bookmark menu each time it opens.
        fmenu.addMenuListener(new BookmarkMenuListener(this, fmenu));

        bookmarkButton = new ToolItem(historyControlPanel, SWT.DROP_DOWN);
        bookmarkButton.setToolTipText("Bookmark current SQL");
        bookmarkButton.setImage(IconPaths.getImage(IconNames.Favorite));
        bookmarkButton.addSelectionListener(new BookmarkButtonListener(this, historyControlPanel, fmenu));
    }

    /**
     * Add the SqlItem to the Bookmark store. If the query already exists in a
     * Bookmark, show a message with the existing bookmark name.
     */
    void bookmarkQuery(SqlItem item) {
        //  Query Exists
        if (bookmarkStore.contains(item)) {
            // Found only to show the existing name in the warning; the store is left unchanged.
            QueryItem existingItem = bookmarkStore.find(item);
            String existingBookmarkName = existingItem.getName();
            Dialogs.showWarning(getShell(), "Existing bookmark",
                    "Given SQL query already bookmarked as '" + existingBookmarkName + "'.");

            // New Bookmark
        } else {
            promptBookmarkName(item);
        }
        // Runs on both branches, so the star reflects a bookmark added by the prompt.
        updateBookmarkIcon();
    }

    /**
     * Display an input dialog for a custom bookmark name. Until a non-blank
     * bookmark name is given, the input dialog will reprompt to enter a
     * bookmark name or cancel.
     */
    private void promptBookmarkName(SqlItem item) {
        // One dialog instance is reopened by the loop below, so after a blank entry the user sees
        // the same dialog again.
        InputDialog inputDialog =
                new InputDialog(getShell(), "Bookmark Query", "Enter a name for this bookmark:", "", null);

        // Check for empty name.
        while (inputDialog.open() == Window.OK) {
            // A null value becomes "" and surrounding whitespace is stripped, so an entry of "   "
            // counts as blank and brings a warning and another prompt.
            String bookmarkName = Strings.nullToEmpty(inputDialog.getValue()).strip();
            if (bookmarkName.isEmpty()) {
                Dialogs.showWarning(getShell(), "Blank bookmark name",
                        "Given SQL query bookmark name is blank, please enter a non-blank name.");
            } else {
                // The item is named and stamped with the current time before it is added; pressing
                // Cancel or closing the dialog ends the loop with nothing stored.
                item.setName(bookmarkName);
                item.setTimestamp(Instant.now());
                bookmarkStore.add(item);
            }
            /* Repeat until name is non-blank or Cancel/(X) button pressed. */
            if (!bookmarkName.isEmpty()) {
                break;
            }
        }
    }

    /**
     * Creates a SQL item from the current editor text.
     */
    final SqlItem createSqlItem() {
        // Callers get null when the editor is disposed and have to handle that case.
        if (AsyncUtils.isDisposed(sqlText)) {
            Logger.warn("Text edit is null or disposed, cannot create SQLItem");
            return null;
        }
        return new SqlItem(sqlText.getText(), Instant.now());
    }

    @Override
    public CTabFolder getActiveTabFolder() {
        // A folder is returned only when focus is inside the result tabs and they hold at least
        // one item; every other case gives null.
        if (focusedTab == FocusTarget.RESULTS_TAB) {
            if (resultTabs.getItemCount() == 0) {
                return null;
            }
            return resultTabs;
        }
        return null;
    }

    /**
     * Creates the results tab folder.
     *
     * @return the results tab folder.
     */
    private TabFolder createResultTabs(Composite parent) {
        // The folder holds four tabs in this order: Result, SQL Query, Query Code and Explain,
        // which are the indexes that `writeTabIndex` saves.
        TabFolder resultsTabs = new TabFolder(parent, true);
        /* Documents View */
        resultArea = new Composite(resultsTabs, SWT.NONE);
        resultArea.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());
        // The stack shows one of three controls: the document panel, a progress panel during an
        // aggregate run, or the aggregate composite holding the aggregate view.
        resultStack = new StackLayout();
        resultArea.setLayout(resultStack);
        resultDocsView =
                new SqlResultPanel(this, resultArea, appWindow.getApp(), getConnection(),
                        AppSettings.getInstance().getDefaultView());
        resultDocsView.setEmbedded(true);

        // Host of the aggregate view, which `showAggregateResults` rebuilds for each run.
        aggregateComposite = new Composite(resultArea, SWT.NONE);
        aggregateComposite.setLayout(GridLayoutBuilder.fillDefaults().create());

        // The document panel shows first, before any aggregate run swaps it out.
        resultStack.topControl = resultDocsView;

        resultTab = resultsTabs.addTab("Result", resultArea);
        /* Query SQL Code */
        queryTextEditor = new HelpView(resultsTabs, SWT.BORDER, ExportFormatType.SQL, 5);
        resultsTabs.addTab("SQL Query",
                "The SQL query that was run.", queryTextEditor);
        /* Query Code  */
        queryCodeView = new QueryCodeView(resultsTabs, SWT.NONE);
        queryCodeView.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(1)
                .equalWidth(false)
                .margins(0, 0)
                .spacing(0, 0)
                .extendedMargins(0, 0, 0, 0)
                .create());
        queryCodeView.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());
        queryCodeView.setEditorLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .create());
        // The toolbar and editor are created before `updateCode` is first called, which at this
        // point has no query yet.
        queryCodeView.createToolbar();
        queryCodeView.createEditor();
        queryCodeView.updateCode();
        resultsTabs.addTab("Query Code",
                "The equivalent query code in the selected language.", queryCodeView);

        /* Explain Tree */
        explainView = new ExplainPanel(resultsTabs);
        explainTab = resultsTabs.addTab("Explain", explainView);

        resultsTabs.addSelectionListener(new ResultTabsSwitchListener(this, resultsTabs));
        resultsTabs.setSelection(resultTab);
        AsyncUtils.configureTabFolder(resultsTabs);

        resultsTabs.addFocusListener(new ResultTabsFocusListener(this));

        resultsTabs.addSelectionListener(new ResultTabsSelectionTracker(this));

        // Activation inside the result folder marks it as focused for `getActiveTabFolder` and the
        // next and previous navigation.
        resultsTabs.addListener(SWT.Activate,
                event -> {
                    if (event.type == SWT.Activate) {
                        focusedTab = FocusTarget.RESULTS_TAB;
                    }
                });

        resultsTabs.addListener(SWT.Deactivate,
                event -> {
                    if (event.type == SWT.Deactivate) {
                        focusedTab = FocusTarget.TOP_LEVEL_TAB;
                    }
                });
        return resultsTabs;
    }

    /**
     * Initializes the editor key bindings.
     */
    private ShortcutRegistry createEditorKeyBindings() {
        ShortcutRegistry kbReceiver = new ShortcutRegistry();
        // The run and explain shortcuts share the selection-or-cursor rule of the toolbar buttons,
        // since both end up in `runQuery` and `explainQuery`.
        kbReceiver.bindShortcut(UiAction.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR).execute(this::runQuery);
        kbReceiver.bindShortcut(UiAction.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR)
                .execute(this::explainQuery);
        kbReceiver.bindShortcut(UiAction.CODE_EDITORS_COMMENT_CODE).execute(this::commentSelection);
        kbReceiver.bindShortcut(UiAction.CODE_EDITORS_INDENT_CODE).execute(() -> {
            // With a selection every selected line is indented; without one only the caret line
            // is.
            if (hasSelection()) {
                TextIndent.indentSelection(sqlEditorPanel.getViewer().getTextWidget());
            } else {
                TextIndent.indentLine(sqlEditorPanel.getViewer().getTextWidget());
            }
        });
        kbReceiver.bindShortcut(UiAction.CODE_EDITORS_DEDENT_CODE).execute(() -> {
            if (hasSelection()) {
                TextIndent.dedentSelection(sqlEditorPanel.getViewer().getTextWidget());
            } else {
                TextIndent.dedentLine(sqlEditorPanel.getViewer().getTextWidget());
            }
        });
        return kbReceiver;
    }

    final void commentSelection() {
        // Toggles SQL line comments with the "--" marker on the selected or current lines.
        TextCommenter.toggleComment(sqlText, "--");
    }

    /**
     * Runs the query at the cursor or the selection.
     */
    final void runQuery() {
        // A null run means parsing failed; the parse method has already shown the error, so only a
        // warning is logged here.
        QueryRun run = resolveQueryAtCursorOrSelection();
        if (run == null) {
            Logger.warn("Selected SQL query is null! Not performing sql operation.");
            return;
        }
        // History records only queries that parsed, stamped with the time of the run.
        historyStore.add(new SqlItem(run.queryText, Instant.now()));
        executeQuery(run);

        explainMode = false;
        // Marks the code view stale after `executeQuery` has handed it the new result.
        queryCodeView.invalidate();

        // When the Explain tab is showing, the same statement is resolved again and explained so
        // the plan matches the query just run.
        if (resultTabs.getSelection() != null
                && resultTabs.getSelection().getControl() == explainView) {
            explainQuery();
        }
    }

    /**
     * Explains the query at the cursor or the selection.
     */
    final void explainQuery() {
        QueryRun run = resolveQueryAtCursorOrSelection();
        // Unlike `runQuery`, nothing is added to history; a successful explain also switches the
        // result folder to the Explain tab.
        if (run != null) {
            explainRun(run);
            resultTabs.setSelection(explainTab);
            explainMode = true;
        }
    }

    private QueryRun resolveQueryAtCursorOrSelection() {
        // A non-empty selection takes priority; only without one is the statement under the caret
        // used.
        Statement query = hasSelection() ? parseSelectedQuery() : parseQueryAtCursor();
        return query != null ? new QueryRun(this, query) : null;
    }

    /**
     * Parses the selected text as a single SQL statement.
     */
    private Statement parseSelectedQuery() {
        try {
            // The selection must parse to exactly one statement; zero or several lead to the same
            // error dialog as a parse failure.
            StatementList statements = StatementList.parse(sqlText.getSelectionText());
            if (statements.size() != 1) {
                throw new SqlSyntaxException("Selected text must contain a single SQL query.");
            }
            return statements.statementAt(0);
        } catch (ParseException e) {
            Logger.warn(e);
            Dialogs.showError(getShell(), "Unable to run SQL query",
                    "Failed to parse selected text as SQL query", e);

            // Move the caret to the position of the parse error.
            sqlText.setSelection(sqlText.getSelection().x + e.getPosition());
            // Setting the caret collapsed the selection, so the buttons switch back to their
            // at-cursor icons.
            updateRunButtons();
            return null;
        } catch (Throwable t) {
            Logger.warn(t);
            Dialogs.showError(getShell(), "Unable to run SQL statement",
                    "Failed to parse selected text as SQL query", t);
            return null;
        }
    }

    /**
     * Parses the SQL statement in the script at the cursor.
     */
    private Statement parseQueryAtCursor() {
        try {
            // The whole script is parsed and the statement containing the caret offset is taken,
            // so a syntax error anywhere in the script stops the run.
            return StatementList.parse(sqlText.getText()).statementAt(sqlText.getCaretOffset());
        } catch (ParseException e) {
            Logger.warn(e);
            Dialogs.showError(getShell(), "Unable to run SQL query",
                    "Failed to parse SQL query at cursor", e);
            // Here the error position is used as is, because the parse covered the whole text,
            // unlike the selection case, which adds the selection start.
            sqlText.setSelection(e.getPosition());
            return null;
        } catch (Throwable t) {
            Logger.warn(t);
            Dialogs.showError(getShell(), "Unable to run SQL query",
                    "Failed to parse SQL query at cursor", t);
            return null;
        }
    }

    /**
     * Runs the given query and displays the results.
     */
    private void executeQuery(QueryRun run) {
        // The usage record includes the name of the currently selected result tab, so this expects
        // the folder to have a selection.
        UsageLogger.INSTANCE.logExecutedQueryInSqlTab(
                resultTabs.getSelection().getText(),
                AppSettings.getInstance().getDefaultView().toString(),
                hasSelection() ? "selection" : "cursor");

        String sqlQueryText = run.getSqlText();
        queryTextEditor.setText(sqlQueryText);
        Logger.debug("Running Query: {0}", sqlQueryText);

        currentResult = run.getResult();
        QueryResult result = currentResult;
        // Clearing the flag lets the next `showResults` call draw this new result.
        resultsPending = false;

        // The result is drawn at once only if the Result tab is visible; otherwise the old
        // documents are cleared and drawing waits for a later `showResults` call, such as from
        // `getDocsView`.
        if (resultTabs.getSelection() == resultTab) {
            showResults();
        } else {
            resultDocsView.clear();
        }
        queryCodeView.setQuery(result);
        queryCodeView.updateCode();
        // A result naming a collection makes it the tab's collection: the completer, info bar,
        // title and recent items all follow it.
        if (!StringUtils.isBlank(result.getCollectionName())) {
            queryContext.getMetadata().setCollection(result.getCollectionName());
            databaseInfoBar.setCollectionName(result.getCollectionName());
            updateTabTitle(getHostItem(), result.getCollectionName());
            RecentItems.add(getHostItem(), RecentType.SQL, getDatabaseName(),
                    result.getCollectionName());
        }
    }

    private void explainRun(QueryRun run) {
        Logger.debug("Explaining Query: {0}", run.getSqlText());
        // The explain view is given the run's result and explains it in query planner mode.
        showExplain(run.getResult());
    }

    /**
     * Shows the result documents in the result set documents view.
     */
    final void showResults() {
        // Returns when the current result is already drawn or when there is nothing to draw.
        if (resultsPending) {
            return;
        }
        if (currentResult == null || resultDocsView == null) {
            return;
        }
        if (currentResult instanceof DocumentResult) {
            resultStack.topControl = resultDocsView;
            resultArea.layout(true, true);
            // Document results are drawn on the UI thread, and any failure becomes an error dialog
            // instead of escaping to the caller.
            try {
                resultDocsView.showResult(getConnection(), currentResult);
            } catch (Throwable e) {
                Logger.warn(e);
                Dialogs.showError(getShell(), "Unable to run query", "Unable to run query", e);
            }
        } else if (currentResult instanceof AggregateResult) {
            // Set by the progress panel's cancel action and read once by the background thread
            // after `execute` returns, so cancelling does not stop a query that is already
            // running.
            AtomicBoolean isCancelled = new AtomicBoolean(false);
            final AggregateResult aggregateResult = (AggregateResult) currentResult;
            ProgressPanel progressPanel =
                    new ProgressPanel(resultArea, SWT.NONE, true, true, () -> isCancelled.set(true));
            resultStack.topControl = progressPanel;
            resultArea.layout(true, true);
            // The previous aggregate view's filter is reset before the new run starts.
            if (aggregateDocsView != null) {
                aggregateDocsView.setFilter(new DocsFilter(), true);
            }

            lastRunTime = LocalDateTime.now();
            progressPanel.setStartTime(lastRunTime);

            // The aggregation runs on its own thread so the UI stays responsive; every widget
            // change is posted back through `asyncExec` on this tab.
            new NamedThread(() -> {
                Instant startOfAggregation = Instant.now();
                try {
                    MongoCursor aggregateCursor = aggregateResult.execute();
                    // Make sure the user didn't cancel while we were waiting for
                    // the query to start.
                    if (isCancelled.get()) {
                        // Returning here still runs the finally block, so the progress panel goes
                        // away even after a cancel.
                        return;
                    }

                    // Measured from just before `execute` to its return, which is the wait for the
                    // first batch.
                    Duration firstBatchDuration =
                            Duration.between(startOfAggregation, Instant.now());
                    AsyncUtils.asyncExec(
                            this,
                            () -> {
                                // The new view is built first, because the lines after it set the
                                // timing on that fresh instance.
                                showAggregateResults(aggregateResult, aggregateCursor);
                                aggregateDocsView.setFirstBatchDuration(firstBatchDuration);
                                aggregateDocsView.getStatusBar()
                                        .setStartTime(lastRunTime);
                                aggregateDocsView.getStatusBar()
                                        .setDuration(firstBatchDuration);
                                aggregateDocsView.getStatusBar()
                                        .setEndTime(LocalDateTime.now());
                            });
                } catch (Throwable e) {
                    Logger.warn(e);
                    // Failures are logged on the worker thread and reported in a dialog on the UI
                    // thread.
                    AsyncUtils.asyncExec(this, () -> {
                                Dialogs.showError(getShell(), "Aggregate Query Failed", e);
                            }
                    );
                } finally {
                    AsyncUtils.asyncExec(this, () ->
                    {
                        // Runs after success, cancel or failure alike, so the stack always leaves
                        // the progress panel for the aggregate composite.
                        resultStack.topControl = aggregateComposite;
                        resultArea.layout(true, true);
                        // Each run makes its own panel; a finished one would keep its timer ticking.
                        progressPanel.dispose();
                    });
                }
            }, "SQL - Run Aggregate Query").start();
        }
        // Also set for aggregate results before the thread finishes, so a second call while it
        // runs does not start another aggregation.
        resultsPending = true;
    }

    /**
     * Sets the aggregate results to the aggregate results view.
     */
    private void showAggregateResults(AggregateResult result, MongoCursor cursor) {
        if (aggregateDocsView != null) {
            // The previous view is disposed so the composite holds only one aggregate view at a
            // time.
            aggregateDocsView.dispose();
        }
        aggregateDocsView = new AggregateViewImpl(this, aggregateComposite, result, cursor, appWindow.getApp(),
                AppSettings.getInstance().getDefaultView(), null,
                AppSettings.getInstance().getDisplaySettings());
        Connection conn = getConnection();
        // The view gets the tab's current connection and the result's database, not the info
        // bar's.
        aggregateDocsView.setConnection(conn);
        aggregateDocsView.setDatabaseName(result.getDatabaseName());
        aggregateDocsView.setEmbedded(true);
        aggregateDocsView.setEditable(false);
        aggregateDocsView.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
    }

    /**
     * Sets the results to the explain view.
     */
    private void showExplain(QueryResult result) {
        explainView.explain(result, ExplainMode.QUERY_PLANNER);
    }

    @Override
    public String getDatabaseName() {
        return databaseInfoBar.getDatabaseName();
    }

    @Override
    public String getCollectionName() {
        return databaseInfoBar.getCollectionName();
    }

    public DocsView getDocsView() {
        // Draws a pending result first, so the returned view matches `currentResult`; for an
        // aggregate run still in progress the aggregate view may be the previous one or null.
        showResults();
        if (currentResult instanceof DocumentResult) {
            return resultDocsView;
        } else {
            return aggregateDocsView;
        }
    }

    @Override
    public void export() {
        DocsView docsView = getDocsView();
        // Export happens only when the view supports it and has documents; otherwise an error
        // dialog is shown.
        if (docsView instanceof ExportableDocs && docsView.getDocuments() != null) {
            ((ExportableDocs) docsView).export();
        } else {
            Dialogs.showError(getShell(), "Export", "No exportable results");
        }
    }

    @Override
    public void export(ExportOptions options) {
        DocsView docsView = getDocsView();
        // Unlike `export()`, this does not check for documents, and it restores the pane from
        // maximized on every call.
        if (docsView instanceof ExportableDocs) {
            ((ExportableDocs) docsView).export(options);
        }
        appWindow.unmaximizePane();
    }

    private void setTabTitleFromFile(String filePath) {
        // Only the file name is used, so "/tmp/report.sql" gives the title "report.sql".
        setTabTitle(new File(filePath).getName());
    }

    private void setTabTitle(String text) {
        // The tab item may already be gone, so null and disposed items are skipped.
        CTabItem item = AsyncUtils.findTabItem(this);
        if (item != null && !item.isDisposed()) {
            item.setText(text);
        }
    }

    @Override
    public void runScript() {
        // Running the script means running the statement at the caret or the selection, as the run
        // button does.
        runQuery();
    }

    @Override
    public boolean canClose() {
        // The result panel can refuse to close; only when it agrees does the app window decide.
        if (!AsyncUtils.isDisposed(resultDocsView) && !resultDocsView.canClose()) {
            return false;
        } else {
            return AppWindow.getInstance().canCloseTab(this);
        }
    }

    @Override
    public TabType getTabType() {
        return TabType.SQL;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // `syncExec` blocks until the UI thread has refreshed, so callers on other threads see the
        // new state when this returns.
        getDisplay().syncExec(this::refreshState);
        // Remembered under the SQL tab kind's shared key, so the next file dialog can start from
        // it.
        createStateKey().setLastPath(filePath);
    }

    @Override
    public String getDisplayName() {
        if (filePath != null) {
            return new File(filePath).getName();
        }
        // Let default implementation figure it out.
        return ScriptEditor.super.getDisplayName();
    }

    @Override
    public boolean isScriptDirty() {
        return scriptDirty;
    }

    @Override
    public void setScriptDirty(boolean dirty) {
        scriptDirty = dirty;
        getDisplay().syncExec(this::refreshState);
    }

    @Override
    public boolean isSaveRequired() {
        // Required after any edit, or when the script is marked dirty but its file does not exist.
        return saveRequested || (scriptDirty && !new File(filePath).exists());
    }

    @Override
    public void setSaveRequested(boolean save) {
        saveRequested = save;
        getDisplay().syncExec(this::refreshState);
    }

    @Override
    public void onError(String message, Exception e) {
        // Errors are always logged, while the dialog is shown only while the tab is alive and is
        // posted to the UI thread.
        Logger.error(e, message);
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            Dialogs.showError(getShell(), "SQL Query Script Error",
                    message, e);
        });
    }

    @Override
    public boolean isAvailable() {
        if (isDisposed()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean openScript(String filePath, String text) throws Exception {
        if (isDisposed()) {
            return false;
        }
        // The text is normalized before it reaches the editor, and the path is recorded first so
        // the title below can use it.
        final String trimmed = PluralText.normalize(text);
        setFilePath(filePath);
        getDisplay().syncExec(
                () -> {
                    if (isDisposed()) {
                        return;
                    }
                    // Setting the text fires the modify listener, which flags a save, so the flag
                    // is cleared right afterwards; a just-opened file is not unsaved.
                    sqlEditorPanel.setText(trimmed);
                    setSaveRequested(false);
                    setTabTitleFromFile(this.filePath);
                    TabItemHost item = (TabItemHost) AsyncUtils.findTabItem(this);
                    // The host item is cast and refreshed so it shows the new title.
                    item.refresh();
                });
        return true;
    }

    @Override
    public String getScriptText() throws Exception {
        if (isDisposed()) {
            return null;
        }
        return sqlEditorPanel.getText();
    }

    @Override
    public boolean saveScript(String filePath, String scriptText) throws Exception {
        if (isDisposed()) {
            return false;
        }
        // Only the file is written and the title updated; the save flag is not cleared here.
        PluralText.writeText(filePath, scriptText);
        getDisplay().syncExec(() -> setTabTitleFromFile(filePath));
        return true;
    }

    @Override
    public void resetFocus() {
        // Marks focus as back at the outer tab, so the next and previous navigation will not move
        // inside the result folder.
        focusedTab = FocusTarget.TOP_LEVEL_TAB;
    }

    @Override
    public boolean focusNext() {
        if (isDisposed()) {
            return false;
        }
        if (focusedTab == FocusTarget.TOP_LEVEL_TAB) {
            // Returns false while focus is at the outer tab, so the caller handles the move
            // itself.
            return false;
        }
        if (focusedTab == FocusTarget.RESULTS_TAB) {
            if (resultTabs.getItemCount() == 0) {
                return false;
            }
            // Page traversal moves to the next result tab; the call reports true even when focus
            // is neither at the outer tab nor in the results.
            resultTabs.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
        return true;
    }

    @Override
    public boolean focusPrevious() {
        if (isDisposed()) {
            return false;
        }
        if (focusedTab == FocusTarget.TOP_LEVEL_TAB) {
            return false;
        }
        if (focusedTab == FocusTarget.RESULTS_TAB) {
            if (resultTabs.getItemCount() == 0) {
                return false;
            }
            resultTabs.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }
        return true;
    }

    @Override
    public void onFileOpened(String file) {
        UsageLogger.INSTANCE.logOpenedFileInSqlTab(file);
    }

    @Override
    public void collectionRenamed(Connection connection, DatabaseNode database, SelectableNode collection, String currentCollectionName) {
        if (tabItem.isDisposed()) {
            return;
        }
        // Incomplete notifications are ignored.
        if (connection == null || database == null || collection == null) {
            return;
        }
        // A rename matters only when the connection id, database name and collection name all
        // match this tab.
        if (getConnection().getId().equals(connection.getId())
                && getDatabaseName().equals(database.getName())
                && getCollectionName().equals(collection.getName())) {
            databaseInfoBar.setCollectionName(currentCollectionName);
            updateTabTitle(tabItem, currentCollectionName);
            RecentItems.add(tabItem, RecentType.SQL, database.getName(), currentCollectionName);
            return;
        }
    }


    /**
     * True if there is a non-empty selection in the sql editor.
     */
    final boolean hasSelection() {
        // A selection of zero characters counts as no selection, matching the cursor-mode choice
        // in `updateRunButtons`.
        return sqlText.getSelectionCount() > 0;
    }

    final void updateRunButtons() {
        // The icons and tooltips tell whether the buttons act on the selection or on the statement
        // at the caret; the shortcut shown comes from the current bindings.
        if (hasSelection()) {
            runButton.setImage(IconPaths.getImage(IconNames.RunSelection));
            ShortcutHelper.bindToolTip(runButton, "Run selected SQL statement",
                    UiAction.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
            explainButton.setImage(IconPaths.getImage(IconNames.ExplainSelection));
            ShortcutHelper.bindToolTip(explainButton, "Explain selected SQL statement",
                    UiAction.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
        } else {
            runButton.setImage(IconPaths.getImage(IconNames.RunAtCursor));
            ShortcutHelper.bindToolTip(runButton, "Run SQL statement at cursor",
                    UiAction.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
            explainButton.setImage(IconPaths.getImage(IconNames.ExplainAtCursor));
            ShortcutHelper.bindToolTip(explainButton, "Explain SQL statement at cursor",
                    UiAction.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, "");
        }
    }

    // State Handling

    public final TabState saveState() {
        // "style" is always stored as `SWT.NONE`, and the restoring constructor reads it back as
        // an `Integer`.
        TabState state = new TabState();
        state.put("style", SWT.NONE);
        writeBaseState(state);
        saveConnectionState(state);
        writeEditorState(state);
        // The keys written here are the ones the restoring constructor reads: style, database,
        // collection, editor text, caret, file path and the selected result tab.
        state.addInfoBar(databaseInfoBar);
        writeDatabaseState(state);
        writeTabIndex(state);

        return state;
    }

    private void writeDatabaseState(TabState state) {
        // Null names are stored as empty strings.
        state.put("connectionInfo.database", Strings.nullToEmpty(getDatabaseName()));
        state.put("connectionInfo.collection", Strings.nullToEmpty(getCollectionName()));
    }

    private void writeEditorState(TabState state) {
        state.put("editor.text", sqlText.getText());
        state.put("editor.caret", sqlText.getCaretOffset());
        // May be null when the script was never saved; restoring then leaves the default title.
        state.put("editor.filePath", filePath);
    }

    private void restoreEditorState(TabState state) {
        // Setting the text fires the modify listener, so `setSaveRequested(false)` at the end
        // undoes the flag it raises.
        sqlText.setText((String) state.get("editor.text"));
        sqlText.setCaretOffset((Integer) state.get("editor.caret"));
        filePath = (String) state.get("editor.filePath");
        if (filePath != null) {
            setTabTitleFromFile(filePath);
        }
        setSaveRequested(false);
    }

    private void writeTabIndex(TabState state) {
        // Saves the position in the result folder's tab order: Result, SQL Query, Query Code,
        // Explain.
        state.put("selectedResultsTabIndex", resultTabs.getSelectionIndex());
    }

    private void restoreTabIndex(TabState state) {
        // The cast assumes the key is present; a missing one fails on unboxing.
        int tabSelectionIndex = (Integer) state.get("selectedResultsTabIndex");
        resultTabs.setSelection(tabSelectionIndex);
    }

    @Override
    public PersistedState getState() {
        // Builds a fresh state each call instead of returning a cached one.
        return saveState();
    }
}
