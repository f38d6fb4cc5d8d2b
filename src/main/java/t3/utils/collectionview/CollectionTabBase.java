/*
 * Builds the query area of a collection tab and runs find, findOne and paging requests from it.
 * The text boxes hold a filter, projection, sort, skip and limit; each run snapshots them into
 * lastQuery, which later drives change detection, refresh and document fetching. The projection,
 * sort, skip and limit boxes exist only while the options panel is shown, and their text otherwise
 * lives in the matching *Default fields, so every getter and setter checks for a null box first.
 * Query history and bookmarks are shared static stores assigned when the toolbar is built, and the
 * default query is stored per server, database and collection.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.mongodb.app.AppController;
import t3.eldanex.gui.aggregation.editor.ScriptErrorDialog;
import t3.eldanex.gui.history.QueryItem;
import mongo.utils.ClipboardUtils;
import mongo.utils.DocumentUtils;
import mongo.utils.Platform;
import mongo.utils.PluralText;
import mongo.utils.QueryFormatter;
import mongo.utils.QueryResult;
import mongo.utils.QueryTextEditor;
import mongo.utils.TriConsumer;
import t3.utils.analytics.UsageLogger;
import app.utils.connman.Connection;
import t3.utils.docsview.DocumentsQuerySource;
import t3.utils.docsview.DocumentsTask;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.ResultSetSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.gui.wizard.ExportWizardDialog;
import t3.utils.export.gui.wizard.ExportWizardModel;
import t3.utils.export.ExportOptions;
import t3.utils.gui.GlobalTextContextMenu;
import t3.utils.gui.LayoutFactory;
import t3.utils.gui.FocusTarget;
import t3.utils.gui.TextKeyBindings;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.dialogs.notification.NotificationType;
import t3.utils.gui.dialogs.notification.Notifier;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.help.ShortcutHelper;
import t3.utils.help.ShortcutKeyListener;
import t3.utils.help.ShortcutRegistry;
import t3.utils.help.UiAction;
import t3.utils.history.ManagerDialog;
import t3.utils.history.QueryManagerTab;
import t3.utils.history.SubTab;
import t3.utils.json.JsonEditorDialog;
import t3.utils.json.QueryParseException;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.MongoQuery;
import t3.utils.query.model.QueryPlan;
import t3.utils.data.json.parser.ExtendedJsonParser;
import t3.utils.script.parser.grammar.ScriptParseListener;
import t3.utils.script.parser.grammar.ScriptParseResult;
import t3.utils.script.parser.grammar.ScriptParser;
import t3.utils.script.parser.grammar.StatementContext;
import t3.utils.script.query.builder.ParsedStatement;
import t3.utils.script.query.builder.QueryBuilder;
import t3.utils.script.query.builder.QueryBuilderFactory;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateMemento;
import t3.utils.swt.AsyncUtils;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.WidgetFactory;
import t3.utils.timer.ElapsedTimer;
import t3.utils.validation.DigitsVerifyListener;
import t3.utils.validation.NumberFields;

/**
 * This class is the base class for tabs that render the content of a collection after executing a query on it.
 */
public abstract class CollectionTabBase extends QueryResultsTab implements DocumentsQuerySource {

    // matches text that consists of a single JSON object
    private final Pattern jsonObjectPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);
    /**
     * Snapshot of the inputs used by the most recent run. It is compared with the current inputs
     * to decide whether a refresh must restart at page zero, and it supplies the filter, skip and
     * limit when documents are fetched without the UI state. It starts with no JSON until the
     * first run replaces it.
     */
    private QueryState lastQuery = new QueryState(null);
    /**
     * Shared by all tabs and assigned in createToolbar; updateBookmarkButton returns early while
     * the bookmark store is still null.
     */
    static QueryHistory queryHistory;
    static BookmarkStore bookmarks;
    /**
     * One store for all tabs, keyed by server, database and collection, so a default set in one
     * tab is read by any tab on that collection.
     */
    private static final DefaultQueryStore defaultQueryStore = new DefaultQueryStore();
    /**
     * Set in runQuery when the projection text differs from the last run, and cleared before a
     * cursor read-more; applyResult rebuilds the columns only when it is true.
     */
    private boolean projectionChanged = false;

    protected boolean queryBuilderVisible;
    protected Text queryBox = null;
    protected QueryTextEditor queryEditor = null;
    protected Text projectionBox = null;
    /**
     * Holds the projection text while projectionBox is disposed. It is read by getProjection and
     * written back from the box when the options panel is hidden, so the value survives hiding and
     * showing.
     */
    private String projectionDefault = "{}";
    protected Text sortBox = null;
    private String sortDefault = "{}";
    protected QueryResult currentResult = null;
    protected Text skipBox = null;
    /**
     * Skip text kept while skipBox does not exist; an empty string parses to zero in getSkip.
     */
    protected String skipDefault = "";
    protected Text limitBox = null;
    protected String limitDefault = "";
    protected Label skipLabel;
    protected Label limitLabel;

    private Label projectionLabel;
    private Label sortLabel;
    protected Composite builderPanel;
    protected ToolItem setDefaultItem;
    protected ToolItem historyItem;
    protected ToolItem bookmarkItem;
    protected ToolItem copyItem;
    protected ToolItem pasteItem;

    ToolBar toolBar = null;
    protected ToolItem runItem;
    protected ToolItem clearItem;
    private ToolItem editorItem;
    boolean showQuery;
    private ToolItem builderToggleItem;
    private ToolItem lastPageItem;
    private ToolItem addDocumentItem;
    private ToolItem viewDocumentItem;
    private ToolItem editDocumentItem;
    private ToolItem updateItem;
    private ToolItem removeItem;
    private ToolItem documentSeparatorItem;
    private Label documentsLabel;
    private ToolItem visualBuilderItem;
    private Composite queryRow;
    private Composite optionsPanel;
    private Composite projectionRow;
    private Composite sortRow;
    private Composite skipRow;
    private Composite limitRow;
    /**
     * Starts as a top-level tab and becomes a results tab once onSelected runs.
     */
    public FocusTarget tabType = FocusTarget.TOP_LEVEL_TAB;

    /**
     * Work queued to run after the current task finishes. onFinished runs the first entry, and
     * onError clears the list so queued work is dropped after a failure.
     */
    private List<Runnable> pendingOperations = new ArrayList<>();

    protected CollectionTabBase(Composite parent, int style, AppController mainWindow, Connection connection) {
        super(parent, style, mainWindow, connection);
        AppSettings settings = AppSettings.getInstance();
        // Notifies the shared settings on every construction of a collection tab.
        settings.onCollectionTabCreated();
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    /**
     * Rebuilds a QueryState from the current inputs and swaps the icon depending on whether the
     * bookmark store already holds an equal entry. Every modify listener calls it, so the star
     * follows each keystroke.
     */
    final void updateBookmarkButton() {
        // The check lets the setters call this before the toolbar or the bookmark store exists.
        if (AsyncUtils.isDisposed(toolBar) || bookmarks == null) {
            return;
        }
        final QueryState current = buildQueryState();
        final boolean bookmarked = bookmarks.isBookmarked(current);
        if (bookmarked) {
            bookmarkItem.setImage(IconPaths.getImage(IconNames.FavoriteSelected));
        } else {
            bookmarkItem.setImage(IconPaths.getImage(IconNames.Favorite));
        }
    }

    protected abstract void onQueryChanged();

    /**
     * Expects a QueryState; any other QueryItem kind fails the cast. Each caret is moved to the
     * end so long restored text shows its tail, and moveCaretToEnd skips boxes that are hidden.
     */
    protected void applyState(QueryItem state) {
        final QueryState queryState = (QueryState) state;
        setQueryText(queryState.getQuery());
        setProjectionText(queryState.getProjection());
        setSortText(queryState.getSort());
        setLimit(queryState.getLimit());
        setSkip(queryState.getSkip());
        moveCaretToEnd(queryBox);
        moveCaretToEnd(projectionBox);
        moveCaretToEnd(sortBox);
        moveCaretToEnd(limitBox);
        moveCaretToEnd(skipBox);
    }

    private void moveCaretToEnd(Text text) {
        if (text != null) {
            text.setSelection(text.getText().length());
        }
    }

    public void showHistory() {
        createHistoryDialog(true, Optional.empty()).open();
    }

    public void showHistoryFor(String query) {
        createHistoryDialog(true, Optional.of(query)).open();
    }

    /**
     * The first callback applies the chosen entry and reports a query change, the second only
     * refreshes the bookmark icon, the third applies the entry and stores it as the collection
     * default, and the fourth bookmarks it. The flag picks whether the dialog opens on the history
     * or the bookmark sub-tab, and the filter preselects matching entries.
     */
    ManagerDialog createHistoryDialog(boolean history, Optional<String> filter) {
        return new ManagerDialog(getShell(), QueryManagerTab.COLLECTION_TAB,
                history ? SubTab.HISTORY : SubTab.BOOKMARK, filter, queryHistory,
                bookmarks, state -> {
                    applyState(state);
                    updateBookmarkButton();
                    onQueryChanged();
                }, e -> updateBookmarkButton(), state -> {
                    applyState(state);
                    updateBookmarkButton();
                    saveDefaultQuery();
                }, state -> {
                    // Only QueryState entries can be bookmarked here; other QueryItem kinds are
                    // ignored.
                    if (!(state instanceof QueryState)) {
                        return;
                    }
                    bookmarkQuery((QueryState) state);
                });
    }

    /**
     * Refuses to create a duplicate and tells the user the name of the existing bookmark. The icon
     * is refreshed in both branches.
     */
    void bookmarkQuery(QueryState state) {
        if (bookmarks.isBookmarked(state)) {
            final QueryItem existing = bookmarks.getBookmark(state);
            Dialogs.showWarning(getShell(), "Existing bookmark", "Given query already bookmarked as '" +
                    existing.getName() + "'.");
        } else {
            saveBookmark(state);
        }
        updateBookmarkButton();
    }

    private void saveBookmark(QueryState state) {
        InputDialog dialog = new InputDialog(getShell(), "Bookmark Query", "Enter a name for this bookmark:",
                "", null);
        // Keeps reopening the dialog while the user confirms a blank name; Cancel ends the loop
        // without saving. For example, OK on "  " warns and asks again, and OK on " daily " saves
        // the bookmark as "daily".
        while (dialog.open() == Window.OK) {
            final String name = Strings.nullToEmpty(dialog.getValue()).strip();
            if (name.isEmpty()) {
                Dialogs.showWarning(getShell(), "Blank bookmark name", "Given query bookmark name is blank, please enter a non-blank name.");
            } else {
                state.setName(name);
                // The bookmark is stamped with the time it was saved, replacing whatever time
                // buildQueryState recorded.
                state.setTimestamp(Instant.now());
                bookmarks.addBookmark(state);
            }
            if (!name.isEmpty()) {
                break;
            }
        }
    }

    protected void createToolbar(Composite parent) {
        // The static stores are assigned here, so updateBookmarkButton does nothing until some tab
        // has built its toolbar.
        queryHistory = QueryHistory.getInstance();
        bookmarks = BookmarkStore.getInstance();

        Composite buttonPanel = new Composite(parent, SWT.NONE);
        buttonPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).build());
        buttonPanel.setLayout(GridLayoutBuilder.create().build());

        Menu defaultMenu = new Menu(getShell(), SWT.POP_UP);
        // Pop-up menus belong to the shell rather than to this tab, so each one is disposed
        // together with the tab to avoid leaking it.
        addDisposeListener((e) -> defaultMenu.dispose());
        MenuItem item = new MenuItem(defaultMenu, SWT.NONE);
        item.setText("Set Default Query");
        item.addSelectionListener(new SetDefaultQueryListener(this));
        item = new MenuItem(defaultMenu, SWT.NONE);
        item.setText("Clear Default Query");
        item.addSelectionListener(new ClearDefaultQueryListener(this));
        item = new MenuItem(defaultMenu, SWT.NONE);
        item.setText("Restore Default Query");
        item.addSelectionListener(new RestoreDefaultQueryListener(this));

        Menu historyMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener((e) -> historyMenu.dispose());
        item = new MenuItem(historyMenu, SWT.NONE);
        item.setText("Query History");
        item.addSelectionListener(new ShowQueryHistoryListener(this));
        item = new MenuItem(historyMenu, SWT.NONE);
        item.setText("Clear Query History");
        item.addSelectionListener(new ClearQueryHistoryListener(this));

        Menu bookmarkMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> bookmarkMenu.dispose());
        // The bookmark menu has no fixed items; its listener receives the menu so it can fill it
        // when the menu is shown.
        bookmarkMenu.addMenuListener(new BookmarkMenuListener(this, bookmarkMenu));

        toolBar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(buttonPanel);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.FILL).build());

        setDefaultItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        setDefaultItem.setImage(IconPaths.getImage(IconNames.SetDefault));
        setDefaultItem.setToolTipText("Set default query");
        setDefaultItem.addSelectionListener(new DefaultQueryDropDownListener(this, defaultMenu));

        historyItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        historyItem.setImage(IconPaths.getImage(IconNames.History));
        historyItem.setToolTipText("Search query history");
        historyItem.addSelectionListener(new HistoryDropDownListener(this, historyMenu));

        bookmarkItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        bookmarkItem.setToolTipText("Bookmark current query");
        bookmarkItem.addSelectionListener(new BookmarkDropDownListener(this, bookmarkMenu));
        // Sets the initial star icon now that bookmarkItem exists.
        updateBookmarkButton();

        copyItem = new ToolItem(toolBar, SWT.PUSH);
        copyItem.setImage(IconPaths.getImage(IconNames.Copy));
        copyItem.setToolTipText("Copy query to clipboard");
        copyItem.addSelectionListener(new CopyQueryListener(this));

        pasteItem = new ToolItem(toolBar, SWT.PUSH);
        pasteItem.setImage(IconPaths.getImage(IconNames.Paste));
        pasteItem.setToolTipText("Paste query from clipboard");
        pasteItem.addSelectionListener(new PasteQueryListener(this));
    }

    /**
     * Accepts only text content from the clipboard. A single JSON object is parsed to validate it
     * and then replaces only the filter. Other text is parsed as a script, and the first find
     * statement found fills every field through restoreQuery.
     */
    final void pasteQuery() {
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        Object contents = clipboard.getContents(TextTransfer.getInstance());
        if (!(contents instanceof String)) {
            return;
        }
        String text = (String) contents;
        try {
            if (jsonObjectPattern.matcher(text).matches()) {
                // The parse result is thrown away; the call is there so that invalid JSON throws
                // into the catch below before the query box is touched.
                new ExtendedJsonParser().parse(text, true);
                setQueryText(text);
            } else {
                List<ParsedStatement> queries = new ArrayList<>();
                ScriptParseResult scriptContext = new ScriptParser(text).parse();
                ScriptParseListener cvqListener = new QueryScriptListener(this, text, queries);
                ParseTreeWalker.DEFAULT.walk(cvqListener, scriptContext.getProgram());
                // Syntax errors get their own dialog and return at once, so the bookmark refresh
                // and change notification at the end are skipped on this path.
                if (cvqListener.getErrors().size() > 0) {
                    new ScriptErrorDialog(getShell(), "Collection View Query Script Error", "Failed to paste query\n\n" +
                            "Syntax Error:\n" + String.join("\n", cvqListener.getErrors()), text).open();
                    return;
                }

                StatementContext find = null;
                // Only the first find statement counts; later statements and statements of other
                // kinds are ignored, and text with no find statement leaves the inputs unchanged.
                for (ParsedStatement parsed : queries) {
                    StatementContext stmt = parsed.getStatement();
                    if (QueryBuilderFactory.isFindStatement(stmt)) {
                        find = stmt;
                        break;
                    }
                }

                if (find != null) {
                    FindQuery query = buildQuery(find);
                    if (query != null) {
                        restoreQuery(query);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including invalid JSON in the object branch, is shown with the pasted
            // text; execution then continues to the refresh below.
            new ScriptErrorDialog(getShell(), "Collection View Query Script Error", "Failed to paste query\n\n" +
                    ex.getMessage(), text).open();
        }
        updateBookmarkButton();
        onQueryChanged();
    }

    /**
     * Projection and sort are replaced only when the pasted query carries them, so a pasted filter
     * keeps the existing ones, while skip and limit are always overwritten and a zero value
     * empties the box.
     */
    private void restoreQuery(FindQuery query) {
        setQueryText(query.getQueryJson());
        if (query.hasProjection()) {
            setProjectionText(DocumentUtils.toStrictJsonOrEmpty(query.getProjection()));
        }
        if (query.hasSort()) {
            setSortText(DocumentUtils.toStrictJsonOrEmpty(query.getSort()));
        }
        setSkip(query.getSkip());
        setLimit(query.getLimit());
    }

    /**
     * Returns null when the statement cannot be turned into a query, and pasteQuery then leaves
     * the inputs as they were. The cast assumes the builder made for a find statement creates a
     * FindQuery.
     */
    private FindQuery buildQuery(StatementContext find) {
        final QueryBuilder builder = new QueryBuilderFactory().createBuilder(find);
        try {
            final FindQuery query = (FindQuery) builder.create();
            return query;
        } catch (QueryParseException e) {
            return null;
        }
    }

    protected void createQueryPanel(Composite query, boolean builder) {
        builderPanel = new Composite(query, SWT.NONE);
        builderPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).build());
        // Four columns: the query label row takes one cell and the box row spans three; the
        // options panel later spans all four.
        builderPanel.setLayout(GridLayoutBuilder.create().columns(4).equalWidth(false).margins(0, 0).spacing(2, 5).margins(3, 3, 5, 5).build());
        createQueryBuilder(builder);
        layout();
    }


    protected void createQueryBuilder(boolean builder) {
        queryRow = new Composite(builderPanel, SWT.NONE);
        queryRow.setLayout(LayoutFactory.gridLayout(2));
        new Label(queryRow, SWT.NONE).setText("Query");

        // Read here, but the options panel is only created when setQueryBuilderShown(true) is
        // called.
        showQuery = AppSettings.getInstance().isShowQueryOptions();
        ToolBar builderBar = (ToolBar) WidgetFactory.FLAT_TOOLBAR.createWidget(queryRow);
        builderBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        builderToggleItem = new ToolItem(builderBar, SWT.PUSH);
        builderToggleItem.setImage(IconPaths.getImage(IconNames.CollapseUp));
        builderToggleItem.setToolTipText(
                "Shows/Hides the projection, sort, skip, and limit options of the query");
        builderToggleItem.addSelectionListener(new ToggleQueryOptionsListener(this));

        Composite boxComposite = new Composite(builderPanel, SWT.NONE);
        boxComposite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false).build());
        boxComposite.setLayout(LayoutFactory.gridLayout(2));

        queryBox = createTextBox(boxComposite, "{}", "query.query");
        // The editor wraps queryBox; getQueryJson reads normalized text through it and
        // setQueryText writes through it.
        queryEditor = new QueryTextEditor(queryBox);
        queryEditor.addModifyListener(createModifyListener());
        queryBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_QUERY_BOX");
        final ShortcutRegistry queryRegistry = new ShortcutRegistry();
        // Enter runs the first page with the current page size; the down arrow opens the history
        // dialog filtered by the text typed so far. The projection, sort, skip and limit boxes
        // bind the same two keys.
        queryRegistry.bindKeyCode(SWT.CR).execute(() -> runQueryPage(pageSize, 0));
        queryRegistry.bindKeyCode(SWT.ARROW_DOWN).execute(() -> showHistoryFor(getQueryBoxText()));
        queryBox.addKeyListener(ShortcutKeyListener.create(queryRegistry));
        queryBox.addFocusListener(new QueryFocusListener(this));
        // onQueryChanged fires only while the box has focus, so text set while the focus is
        // elsewhere updates the bookmark icon without reporting a change.
        queryEditor.addModifyListener(e -> {
            updateBookmarkButton();
            if (queryBox.isFocusControl()) {
                onQueryChanged();
            }
        });
        queryBox.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, true).build());

        Menu runMenu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(e -> runMenu.dispose());
        MenuItem findItem = new MenuItem(runMenu, SWT.PUSH);
        findItem.setText("Run \"find(...)\"");
        findItem.addSelectionListener(new RunFindListener(this));
        // Marks find as the default entry of the run drop-down.
        runMenu.setDefaultItem(findItem);
        MenuItem findOneItem = new MenuItem(runMenu, SWT.PUSH);
        findOneItem.setText("Run \"findOne(...)\"");
        findOneItem.addSelectionListener(new RunFindOneListener(this));
        MenuItem countItem = new MenuItem(runMenu, SWT.PUSH);
        countItem.setText("Run \"count(...)\"");
        countItem.addSelectionListener(new RunCountListener(this));

        ToolBar toolBar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(boxComposite);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        editorItem = new ToolItem(toolBar, SWT.PUSH);
        editorItem.setImage(IconPaths.getImage(IconNames.MultiLineEditor));
        editorItem.setToolTipText("Open multi-line query editor");
        editorItem.addSelectionListener(new OpenQueryEditorListener(this));

        AsyncUtils.addSpacer(toolBar, 10);
        runItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        runItem.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RUN_BUTTON");
        runItem.setImage(IconPaths.getImage(IconNames.Run));
        // The tooltip shows the shortcut in the platform's own form.
        runItem.setToolTipText("Run query (" + (Platform.isMac() ? "\u2318R" : "Ctrl+R") + ")");
        runItem.addSelectionListener(new RunDropDownListener(this, toolBar, runMenu));

        clearItem = new ToolItem(toolBar, SWT.PUSH);
        clearItem.setImage(IconPaths.getImage(IconNames.Broom));
        clearItem.setToolTipText("Clear query");
        clearItem.addSelectionListener(new ClearQueryListener(this));

        // The visual builder button is added only for tabs that ask for it, so visualBuilderItem
        // can stay null; updateQueryBuilderLayout checks it before use.
        if (builder) {
            AsyncUtils.addSpacer(toolBar, 16);
            visualBuilderItem = new ToolItem(toolBar, SWT.PUSH);
            visualBuilderItem.setImage(IconPaths.getImage(IconNames.VisualQueryBuilder));
            visualBuilderItem.setToolTipText("Show visual query builder");
            visualBuilderItem.setText("Visual Query Builder");
            visualBuilderItem.addSelectionListener(new VisualQueryBuilderListener(this));
        }
    }

    /**
     * Empties every input. Zero skip and limit become empty boxes through the setters, and when
     * the options panel is hidden the values go into the default fields instead.
     */
    final void resetQuery() {
        setQueryText("{}");
        setProjectionText("{}");
        setSortText("{}");
        setLimit(0);
        setSkip(0);
        queryBox.setFocus();
        onQueryChanged();
    }

    /**
     * Showing the panel creates the option rows the first time, using projectionBox as the sign
     * that they exist. Hiding it copies each box's text into its default field before disposing
     * the widgets, so the values come back the next time the panel is created. Calling it with
     * true while the rows exist only changes the icon and lays out again.
     */
    public void setQueryBuilderShown(boolean showQuery) {
        this.showQuery = showQuery;
        if (this.showQuery) {
            builderToggleItem.setImage(IconPaths.getImage(IconNames.ExpandDown));
        } else {
            builderToggleItem.setImage(IconPaths.getImage(IconNames.CollapseUp));
        }
        if (showQuery && projectionBox == null) {
            optionsPanel = new Composite(builderPanel, SWT.NONE);
            optionsPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(true).extendedMargins(0, 0, 2, 3).spacing(10, 7).create());
            optionsPanel.setLayoutData(GridDataBuilder.fillDefaults().span(4, 1).grab(true, false).create());

            projectionRow = new Composite(optionsPanel, SWT.NONE);
            projectionRow.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create());
            projectionRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            projectionLabel = new Label(projectionRow, SWT.NONE);
            projectionLabel.setText("Projection");
            // The width hint matches the query label row plus two pixels so the option boxes line
            // up with the query box.
            projectionLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(queryRow.getSize().x + 2, SWT.DEFAULT).create());
            projectionBox = createOptionBox(projectionRow, projectionDefault, "query.projection");
            projectionBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_PROJECTION_BOX");
            projectionBox.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            projectionBox.addFocusListener(new ProjectionFocusListener(this));
            final ShortcutRegistry projectionRegistry = new ShortcutRegistry();
            projectionRegistry.bindKeyCode(SWT.CR).execute(() -> runQueryPage(pageSize, 0));
            projectionRegistry.bindKeyCode(SWT.ARROW_DOWN).execute(() -> showHistoryFor(projectionBox.getText()));
            projectionBox.addKeyListener(ShortcutKeyListener.create(projectionRegistry));
            projectionBox.addModifyListener(e -> {
                updateBookmarkButton();
                if (projectionBox.isFocusControl()) {
                    onQueryChanged();
                }
            });

            sortRow = new Composite(optionsPanel, SWT.NONE);
            sortRow.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
            sortRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            sortLabel = new Label(sortRow, SWT.NONE);
            sortLabel.setText("Sort");
            sortBox = createOptionBox(sortRow, sortDefault, "query.sort");
            sortBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SORT_BOX");
            sortBox.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
            final ShortcutRegistry sortRegistry = new ShortcutRegistry();
            sortRegistry.bindKeyCode(SWT.CR).execute(() -> runQueryPage(pageSize, 0));
            sortRegistry.bindKeyCode(SWT.ARROW_DOWN).execute(() -> showHistoryFor(sortBox.getText()));
            sortBox.addKeyListener(ShortcutKeyListener.create(sortRegistry));
            sortBox.addFocusListener(new SortFocusListener(this));
            sortBox.addModifyListener(e -> {
                updateBookmarkButton();
                if (sortBox.isFocusControl()) {
                    onQueryChanged();
                }
            });
            ToolBar toolBar = (ToolBar) WidgetFactory.TOOLBAR.createWidget(sortRow);
            toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

            final ShortcutRegistry toolbarRegistry = new ShortcutRegistry();
            // The refresh key with the platform modifier (Ctrl or Command) on this toolbar runs
            // refreshIfChanged.
            toolbarRegistry.bind((keyCode, modifiers) -> AsyncUtils.isRefreshKey(keyCode) && ShortcutHelper.sameModifiers(SWT.MOD1, modifiers)).execute(this::refreshIfChanged);
            toolBar.addKeyListener(ShortcutKeyListener.create(toolbarRegistry));

            ToolItem sortId = new ToolItem(toolBar, SWT.PUSH);
            sortId.setImage(IconPaths.getImage(IconNames.MoveUp));
            sortId.setToolTipText("Set sort to {_id: 1} and run query");
            sortId.addSelectionListener(new SortAscendingListener(this));
            ToolItem sortIdDescending = new ToolItem(toolBar, SWT.PUSH);
            sortIdDescending.setImage(IconPaths.getImage(IconNames.MoveDown));
            sortIdDescending.setToolTipText("Set sort to {_id: -1} and run query");
            sortIdDescending.addSelectionListener(new SortDescendingListener(this));

            skipRow = new Composite(optionsPanel, SWT.NONE);
            skipRow.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create());
            skipRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            skipLabel = new Label(skipRow, SWT.NONE);
            skipLabel.setText("Skip");
            skipLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(queryRow.getSize().x + 2, SWT.DEFAULT).create());
            skipLabel.setToolTipText("Skip this number of documents");
            skipBox = createOptionBox(skipRow, skipDefault, "query.skip");
            skipBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SKIP_BOX");
            skipBox.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            skipBox.setToolTipText("Skip this number of documents");
            skipBox.addFocusListener(new SkipFocusListener(this));
            final ShortcutRegistry skipRegistry = new ShortcutRegistry();
            skipRegistry.bindKeyCode(SWT.CR).execute(() -> {
                // Normalize the typed number before running so the query reads the cleaned value.
                NumberFields.normalize(skipBox, 0);
                runQueryPage(pageSize, 0);
            });
            skipRegistry.bindKeyCode(SWT.ARROW_DOWN).execute(() -> showHistoryFor(skipBox.getText()));
            skipBox.addKeyListener(ShortcutKeyListener.create(skipRegistry));
            // Only digits can be typed into skip, so getSkip reads a non-negative number or falls
            // back to zero.
            skipBox.addVerifyListener(new DigitsVerifyListener());
            skipBox.addModifyListener(e -> updateBookmarkButton());

            limitRow = new Composite(optionsPanel, SWT.NONE);
            limitRow.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
            limitRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            limitLabel = new Label(limitRow, SWT.NONE);
            limitLabel.setText("Limit");
            limitLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
            limitLabel.setToolTipText("Number of documents to display");
            limitBox = createOptionBox(limitRow, limitDefault, "query.limit");
            limitBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_LIMIT_BOX");
            limitBox.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
            limitBox.setToolTipText("Maximum number of documents to retrieve");
            limitBox.addFocusListener(new LimitFocusListener(this));
            final ShortcutRegistry limitRegistry = new ShortcutRegistry();
            limitRegistry.bindKeyCode(SWT.CR).execute(() -> {
                NumberFields.normalize(limitBox, 0);
                runQueryPage(pageSize, 0);
            });
            limitRegistry.bindKeyCode(SWT.ARROW_DOWN).execute(() -> showHistoryFor(limitBox.getText()));
            limitBox.addKeyListener(ShortcutKeyListener.create(limitRegistry));
            limitBox.addVerifyListener(new DigitsVerifyListener());
            limitBox.addModifyListener(e -> updateBookmarkButton());

            // The layout must run first so limitLabel has a real size; the sort label is then
            // given the same width to line up its box.
            layout();
            sortLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(limitLabel.getSize().x, SWT.DEFAULT).create());
        } else if (!showQuery) {
            if (projectionLabel != null) {
                projectionLabel.dispose();
                projectionLabel = null;
            }
            if (projectionBox != null) {
                projectionDefault = projectionBox.getText();
                projectionBox.dispose();
                projectionBox = null;
            }
            if (sortLabel != null) {
                sortLabel.dispose();
                sortLabel = null;
            }
            if (sortBox != null) {
                sortDefault = sortBox.getText();
                sortBox.dispose();
                sortBox = null;
            }
            if (skipLabel != null) {
                skipLabel.dispose();
                skipLabel = null;
            }
            if (skipBox != null) {
                skipDefault = skipBox.getText();
                skipBox.dispose();
                skipBox = null;
            }
            if (limitLabel != null) {
                limitLabel.dispose();
                limitLabel = null;
            }
            if (limitBox != null) {
                limitDefault = limitBox.getText();
                limitBox.dispose();
                limitBox = null;
            }
            if (projectionRow != null) {
                projectionRow.dispose();
                projectionRow = null;
            }
            if (sortRow != null) {
                sortRow.dispose();
                sortRow = null;
            }
            if (skipRow != null) {
                skipRow.dispose();
                skipRow = null;
            }
            if (limitRow != null) {
                limitRow.dispose();
                limitRow = null;
            }
            if (optionsPanel != null) {
                optionsPanel.dispose();
                optionsPanel = null;
            }
            updateTabState();
        }
        layout(true, true);
        // Labels exist only when the panel is shown; the size is recomputed against the query
        // label row after the full layout.
        if (projectionLabel != null) {
            projectionLabel.computeSize(queryRow.getSize().x, queryRow.getSize().y);
        }
        if (skipLabel != null) {
            skipLabel.computeSize(queryRow.getSize().x, queryRow.getSize().y);
        }
    }

    @Override
    protected void createContents(Composite parent) {
        super.createContents(parent);
        // The document buttons go into actionsPanel, which the superclass creates, so they are
        // added after super.createContents.
        createDocumentButtons();
    }

    @Override
    protected void createNavigationItems() {
        ToolItem refresh = new ToolItem(navigationBar, SWT.PUSH);
        refresh.setImage(IconPaths.getImage(IconNames.Refresh));
        refresh.setToolTipText("Refresh");
        refresh.addSelectionListener(new RefreshListener(this));
        // Spacers are added to navigationItems together with the superclass items.
        navigationItems.add(AsyncUtils.addSpacer(navigationBar, 8));

        super.createNavigationItems();

        navigationItems.add(AsyncUtils.addSpacer(navigationBar, 4));

        lastPageItem = new ToolItem(navigationBar, SWT.PUSH);
        lastPageItem.setImage(IconPaths.getImage(IconNames.LastPage));
        lastPageItem.setToolTipText("Show last page of results");
        lastPageItem.addSelectionListener(new LastPageListener(this));
        // Stays disabled until updateNavButtons finds the current page is not the last.
        lastPageItem.setEnabled(false);
    }

    /**
     * Without cursor paging it shows the page holding the last cached document, rounded down to a
     * page boundary: last index 237 with page size 50 gives 237 / 50 * 50 = 200. With cursor
     * paging it runs the query with page index -1.
     */
    final void showLastPage() {
        if (!isCursorPaging()) {
            showPage(Math.max(0, pageCache.getLastIndex() / pageSize * pageSize), pageSize);
        } else {
            runQueryPage(pageSize, -1);
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();
        tabType = FocusTarget.RESULTS_TAB;
    }

    /**
     * Every document button starts disabled; updateNavButtons enables them once a page has been
     * shown.
     */
    protected void createDocumentButtons() {
        actionsPanel.setLayout(LayoutFactory.gridLayout(3));

        Label separator = new Label(actionsPanel, SWT.SEPARATOR | SWT.VERTICAL);
        separator.setLayoutData(GridDataBuilder.fillDefaults().hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        ToolBar toolBar = (ToolBar) WidgetFactory.FLAT_TOOLBAR.createWidget(actionsPanel);
        toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        addViewItems(toolBar);

        addDocumentItem = new ToolItem(toolBar, SWT.PUSH);
        addDocumentItem.setImage(IconPaths.getImage(IconNames.DocumentAdd));
        ShortcutHelper.setToolTip(addDocumentItem, "Add Document", UiAction.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
        addDocumentItem.addSelectionListener(new AddDocumentListener(this));
        addDocumentItem.setEnabled(false);

        viewDocumentItem = new ToolItem(toolBar, SWT.PUSH);
        viewDocumentItem.setImage(IconPaths.getImage(IconNames.DocumentView));
        ShortcutHelper.setToolTip(viewDocumentItem, "View Document", UiAction.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
        viewDocumentItem.addSelectionListener(new ViewDocumentListener(this));
        viewDocumentItem.setEnabled(false);

        editDocumentItem = new ToolItem(toolBar, SWT.PUSH);
        editDocumentItem.setImage(IconPaths.getImage(IconNames.DocumentEdit));
        ShortcutHelper.setToolTip(editDocumentItem, "Edit Document", UiAction.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
        editDocumentItem.addSelectionListener(new EditDocumentListener(this));
        editDocumentItem.setEnabled(false);

        documentSeparatorItem = addSeparatorItem(toolBar);

        updateItem = new ToolItem(toolBar, SWT.PUSH);
        updateItem.setImage(IconPaths.getImage(IconNames.ShowUpdateDialog));
        ShortcutHelper.setToolTip(updateItem, "Show update dialog", UiAction.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
        updateItem.addSelectionListener(new UpdateDialogListener(this));
        updateItem.setEnabled(false);

        removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(IconPaths.getImage(IconNames.ShowRemoveDialog));
        ShortcutHelper.setToolTip(removeItem, "Show remove dialog", UiAction.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
        removeItem.addSelectionListener(new RemoveDialogListener(this));
        removeItem.setEnabled(false);

        documentsLabel = new Label(actionsPanel, SWT.SEPARATOR | SWT.VERTICAL);
        documentsLabel.setLayoutData(GridDataBuilder.fillDefaults().hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        // Passes the add, remove, edit and update buttons to registerEditItems.
        registerEditItems(addDocumentItem, removeItem, editDocumentItem, updateItem);
    }

    @Override
    public void addColumn() {
        // Column adding is refused while the current result was produced with a projection.
        if (currentResult != null && currentResult.hasProjection()) {
            Dialogs.showWarning(getShell(), "Add Column", "You're currently viewing a result set with projection.\n\n" +
                    "Adding columns is currently not possible.");
            return;
        }

        super.addColumn();
    }

    @Override
    public String getQueryBoxText() {
        // Falls back to "{}" before the query box exists.
        return queryBox != null ? queryBox.getText() : "{}";
    }

    /**
     * Opens the multi-line editor on the normalized query JSON. Confirming replaces the query,
     * runs the first page and then reports the change; cancelling leaves everything as it was.
     */
    protected void editQueryJson() {
        JsonEditorDialog dialog = new JsonEditorDialog(getShell(), 0, 0);
        dialog.setTitle("Query JSON Editor");
        dialog.setOkButtonText("Run");
        dialog.setContent(getQueryJson());
        if (dialog.open() == Window.OK) {
            String newJson = dialog.getContent();
            queryEditor.setText(newJson);
            runQueryPage(pageSize, 0);
            onQueryChanged();
        }
    }

    @Override
    protected String getQueryJson() {
        return queryEditor != null ? queryEditor.getNormalizedText() : "{}";
    }

    @Override
    protected void handleError(Exception e) {
        if (e instanceof QueryParseException) {
            showParseError((QueryParseException) e);
        } else {
            super.handleError(e);
        }
    }

    /**
     * The exception dispatches to one of three handlers depending on whether the filter,
     * projection or sort failed. The handler shows the error and puts the caret at the failing
     * offset in that box. A hidden projection or sort box is null, so only the dialog appears, and
     * a negative offset skips moving the caret.
     */
    protected void showParseError(QueryParseException e) {
        final TriConsumer show = (parseError, part, widget) -> {
            final QueryParseException queryError = (QueryParseException) parseError;
            final Text input = (Text) widget;
            Dialogs.showError(getShell(), "Parse Error", e);
            if (input != null) {
                input.setFocus();
                if (queryError.getErrorOffset() >= 0) {
                    input.setSelection(queryError.getErrorOffset(), queryError.getErrorOffset());
                    input.setTopIndex(queryError.getErrorOffset());
                }
            }
        };
        e.dispatch(error -> show.accept(error, "search criteria", queryBox),
                error -> show.accept(error, "projection", projectionBox),
                error -> show.accept(error, "sort options", sortBox));
    }

    /**
     * Returns the visible box text, or the stored default while the options panel is hidden.
     */
    protected String getProjection() {
        if (projectionBox != null) {
            return projectionBox.getText();
        }
        return projectionDefault;
    }

    public String getSort() {
        if (sortBox != null) {
            return sortBox.getText();
        }
        return sortDefault;
    }

    @Override
    public int getSkip() {
        // NumberUtils.toInt returns 0 for empty or unparsable text, so an empty skip box means no
        // skip.
        return NumberUtils.toInt(skipBox == null ? skipDefault : skipBox.getText(), 0);
    }

    @Override
    public int getLimit() {
        return NumberUtils.toInt(limitBox == null ? limitDefault : limitBox.getText(), 0);
    }

    /**
     * Stores a snapshot of the current inputs under this server, database and collection, so the
     * same collection opened later can load it through loadDefaultQuery.
     */
    final void saveDefaultQuery() {
        defaultQueryStore.setDefaultQuery(getServer(), getDatabaseKey(), getCollectionKey(), buildQueryState());
        Notifier.INSTANCE.show(getShell(), NotificationType.INFO, "Your new default query has been successfully set. It will be loaded every " +
                "time you open this collection.");
    }

    /**
     * Casts the stored value to QueryItem and passes it to applyState.
     */
    protected void loadDefaultQuery() {
        applyState((QueryItem) defaultQueryStore.getDefaultQuery(getServer(), getDatabaseKey(), getCollectionKey()));
    }

    final void clearDefaultQuery() {
        // Storing null as the default removes the default for this collection.
        defaultQueryStore.setDefaultQuery(getServer(), getDatabaseKey(), getCollectionKey(), null);
        Notifier.INSTANCE.show(getShell(), NotificationType.INFO, "The default query has been cleared successfully");
    }

    /**
     * Each widget is checked for disposal because the option boxes come and go with the options
     * panel. The last-page button stays disabled when enabling if the last page is already shown.
     */
    @Override
    public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        if (!AsyncUtils.isDisposed(queryBox)) {
            queryBox.setEditable(enabled);
        }
        if (!AsyncUtils.isDisposed(projectionBox)) {
            projectionBox.setEditable(enabled);
        }
        if (!AsyncUtils.isDisposed(sortBox)) {
            sortBox.setEditable(enabled);
        }
        if (!AsyncUtils.isDisposed(skipBox)) {
            skipBox.setEditable(enabled);
        }
        if (!AsyncUtils.isDisposed(limitBox)) {
            limitBox.setEditable(enabled);
        }
        if (!AsyncUtils.isDisposed(runItem)) {
            runItem.setEnabled(enabled);
        }
        if (!AsyncUtils.isDisposed(editorItem)) {
            editorItem.setEnabled(enabled);
        }
        if (!AsyncUtils.isDisposed(bookmarkItem)) {
            bookmarkItem.setEnabled(enabled);
        }
        if (!AsyncUtils.isDisposed(lastPageItem)) {
            lastPageItem.setEnabled(enabled && !isLastPage());
        }

        // These two calls need bookmarkItem and runItem to exist, so the toolbar and the query
        // builder must be created before controls are enabled or disabled.
        bookmarkItem.getParent().redraw();
        runItem.getParent().redraw();
    }

    @Override
    protected boolean isQueryEnabled() {
        return true;
    }

    /**
     * When the inputs differ from the last run, the plain refresh is queued and refreshIfChanged
     * runs first, either rerunning the query from page zero or delegating to the superclass;
     * onFinished then runs the queued refresh. Clearing first keeps at most one refresh waiting.
     */
    @Override
    public void requestRefresh(boolean force) {
        if (busy) {
            Dialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        if (hasUnsavedChanges()) {
            pendingOperations.clear();
            pendingOperations.add((Runnable) () -> super.requestRefresh(force));
            refreshIfChanged();
        } else {
            super.requestRefresh(force);
        }
    }

    @Override
    protected int updateNavButtons(int skip, int pageSize) {
        // After the superclass updates paging, the last-page button follows the new position and
        // every document button is enabled, since a result is now on screen.
        final int size = super.updateNavButtons(skip, pageSize);
        if (!AsyncUtils.isDisposed(lastPageItem)) {
            lastPageItem.setEnabled(!isLastPage());
        }
        if (!AsyncUtils.isDisposed(addDocumentItem)) {
            addDocumentItem.setEnabled(true);
        }
        if (!AsyncUtils.isDisposed(viewDocumentItem)) {
            viewDocumentItem.setEnabled(true);
        }
        if (!AsyncUtils.isDisposed(editDocumentItem)) {
            editDocumentItem.setEnabled(true);
        }
        if (!AsyncUtils.isDisposed(updateItem)) {
            updateItem.setEnabled(true);
        }
        if (!AsyncUtils.isDisposed(removeItem)) {
            removeItem.setEnabled(true);
        }
        if (!AsyncUtils.isDisposed(documentSeparatorItem)) {
            documentSeparatorItem.setEnabled(true);
        }
        return size;
    }

    /**
     * Compares the query box JSON with the last run. A different filter restarts at page zero,
     * because the cached pages belong to the old filter; otherwise the superclass decides what to
     * reload.
     */
    @Override
    public void refreshIfChanged() {
        if (isDisposed()) {
            return;
        }
        if (PluralText.compareJson(getQueryBoxText(), lastQuery.getQuery()) != 0) {
            Logger.debug("Query JSON has changed, resetting page index");
            runQueryPage(pageSize, 0);
        } else {
            super.refreshIfChanged();
        }
    }

    public boolean isAggregate() {
        return false;
    }

    /**
     * Checks the filter, projection and sort as text and then skip and limit as numbers, returning
     * at the first difference, so any single change counts.
     */
    protected boolean hasUnsavedChanges() {
        // compares the current UI state against the last executed query
        final String queryBoxText = getQueryBoxText();
        final String projectionText = getProjection();
        final String sortText = getSort();
        final int skip = getSkip();
        final int limit = getLimit();

        if (PluralText.compareText(queryBoxText, lastQuery.getQuery()) != 0) {
            return true;
        }
        if (PluralText.compareText(projectionText, lastQuery.getProjection()) != 0) {
            return true;
        }
        if (PluralText.compareText(sortText, lastQuery.getSort()) != 0) {
            return true;
        }
        return (skip != lastQuery.getSkip()) || (limit != lastQuery.getLimit());
    }

    @Override
    public void runQueryPage(int pageSize, int pageIndex) {
        runQuery(pageSize, pageIndex, true);
    }

    /**
     * Refuses to start while busy. fromUI decides whether the run is added to the query history,
     * and only when the toolbar, and so the history store, exists.
     */
    public void runQuery(int pageSize, int pageIndex, boolean fromUI) {
        if (busy) {
            Dialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        prepareRun();
        try {
            String projectionText = getProjection();
            // Must be computed before lastQuery is replaced below, because it compares against the
            // previous run; applyResult uses it to rebuild columns.
            projectionChanged = !lastQuery.getProjection().equals(projectionText);

            String sortText = getSort();
            int skip = getSkip();
            int limit = getLimit();
            // lastQuery is taken before the task starts, so change checks made during the run
            // already compare with this query.
            lastQuery = buildQueryState();

            UsageLogger.INSTANCE.logExecutedFindQueryInCollectionView(!PluralText.isBlank(getQueryBoxText()), !PluralText
                            .isBlank(projectionText), !PluralText.isBlank(sortText),
                    skip > 0, limit > 0, isAggregate(),
                    AppSettings.getInstance().getDefaultView().toString(), isCompact());

            clearResults();
            setControlsEnabled(false);
            // Builds and starts the find task; a parse failure thrown here is caught below and
            // shown in the failing box.
            runTask(queryTasks.find(getServer(), database, collection, getQueryBoxText(), projectionText,
                    sortText, skip, limit, pageSize, pageIndex, this));
            // Restarts the elapsed-time display at zero and starts a timer from the same moment; a
            // dispose listener cancels the timer if the tab closes while the query runs.
            if (!elapsedLabel.isDisposed()) {
                elapsedLabel.setElapsed(Duration.ZERO, false);
                LocalDateTime now = LocalDateTime.now();
                elapsedLabel.setStartTime(now);
                elapsedTimer = ElapsedTimer.start(elapsedLabel, now);
                addDisposeListener(e -> ElapsedTimer.cancel(elapsedTimer));
            }
            if (fromUI && toolBar != null) {
                queryHistory.add(buildQueryState());
            }
        } catch (QueryParseException e) {
            // On failure the timer is cancelled and controls are enabled again, and the method
            // returns before the progress and running flags are set.
            ElapsedTimer.cancel(elapsedTimer);
            showParseError(e);
            setControlsEnabled(true);
            return;
        } catch (Exception ex) {
            ElapsedTimer.cancel(elapsedTimer);
            Dialogs.showError(getShell(), "Run Query", ex);
            Logger.warn(ex);
            setControlsEnabled(true);
            return;
        }
        // Reached only after the task started without an exception; the flags mark the run as
        // active and cancellable.
        showProgress("Running query", false, false);
        running = true;
        cancellable = true;
    }

    /**
     * Builds the query from the current inputs rather than from lastQuery, and throws if any JSON
     * part fails to parse.
     */
    protected FindQuery buildFindQuery() throws QueryParseException {
        return FindQuery.create(database, collection)
                .setQuery(getQueryBoxText(), getProjection())
                .setSort(getSort())
                .setSkip(getSkip())
                .setLimit(getLimit());
    }

    /**
     * Parse errors are shown in the failing box, and only a built query is passed to the subclass.
     */
    public void runFindQuery() {
        final FindQuery findQuery;
        try {
            findQuery = buildFindQuery();
        } catch (QueryParseException e) {
            showParseError(e);
            return;
        }
        executeQuery(findQuery);
    }

    protected abstract void executeQuery(MongoQuery query);

    /** Shows the query plan of a query in the tab. */
    protected abstract void showPlan(QueryPlan plan);

    /**
     * Uses the cached page when it is complete. Going before the first cached index, or a cache
     * that ends before the total count, reruns the query at that position. A fully loaded result
     * only updates navigation, and without cursor paging the query is rerun.
     */
    @Override
    public void fetchPage(int skip, int limit) {
        if (busy) {
            Dialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        if (pageCache.contains(skip, limit)) {
            updateNavButtons(skip, limit);
            return;
        }

        if (pageCache.getFirstIndex() > skip) {
            runQueryPage(limit, skip);
        } else if (pageCache.getLastIndex() + 1 < getTotalCount()) {
            runQueryPage(limit, skip);
        } else if (isFullyLoaded()) {
            updateNavButtons(skip, limit);
        } else if (!isCursorPaging()) {
            runQueryPage(limit, skip);
        } else {
            // With cursor paging, more documents are read from the current cursor. With skip 100,
            // limit 50 and 20 already loaded for that range, it passes 100, 130 and 20.
            int alreadyDisplayedCount = pageCache.countLoaded(skip, limit);

            setControlsEnabled(false);
            projectionChanged = false;

            DocumentsTask resultsPage = queryTasks.readMore(getServer(), currentResult.getQuery(), skip,
                    skip + limit - alreadyDisplayedCount, alreadyDisplayedCount, this);
            // A null task means there is nothing to read, so controls are enabled again and no
            // progress is shown.
            if (resultsPage == null) {
                setControlsEnabled(true);
                return;
            }
            runTask(resultsPage);
            showProgress("Reading documents", false, false);
            running = true;
            cancellable = true;
        }
    }

    @Override
    public void applyResult(QueryResult result, boolean queryFailed) {
        if (isDisposed()) {
            return;
        }

        // Each run has an operation id, and a result from an earlier, cancelled run is dropped so
        // it cannot overwrite the newer one.
        if (!result.belongsTo(getOperationId())) {
            // we got a cancelled result from an earlier query that we should discard
            Logger.debug("Discarding cancelled result for " + result);
            return;
        }

        super.applyResult(result, queryFailed);
        // Columns are rebuilt only after a run whose projection text changed, because the visible
        // fields may be different.
        if (projectionChanged) {
            resetColumns();
        }

        // Stored last; addColumn and exportResults read it.
        this.currentResult = result;
    }

    protected void copyQuery() {
        // Formats the current inputs, using the normalized query JSON, into one query string for
        // the clipboard.
        ClipboardUtils.copy(QueryFormatter.format(collection, getQueryJson(), getProjection(), getSort(), getSkip(), getLimit()));
    }

    protected boolean isCompact() {
        return false;
    }

    /**
     * The collection and the current inputs are always offered. The selection option is offered
     * only when documents are selected, and the result option only when the last result has
     * documents; it is rebuilt from that result's own query, not from the inputs, and passes its
     * cursor when it has one.
     */
    @Override
    public void exportResults() {
        final ExportOptions options = new ExportOptions();
        options.collectionSource = new CollectionSource(getExportContext(), database, collection);
        options.querySource = new FindQuerySource(getExportContext(), database, collection, getQueryJson(), getProjection(), getSort(),
                getSkip(), getLimit());

        if (!documentSelection.getSelected().isEmpty()) {
            options.selectionEnabled = true;
            options.selectionSource = new SelectedDocumentsSource(documentSelection.getSelected(), getExportContext(), database, collection);
        }
        if (currentResult != null && !currentResult.getResultSet().getDocuments().isEmpty()) {
            options.resultEnabled = true;
            final FindQuery queryStats = (FindQuery) currentResult.getQuery();
            MongoCursor explainPlan = null;
            if (queryStats.hasCursor()) {
                explainPlan = queryStats.getCursor();
            }
            options.resultSource = new ResultSetSource(QueryFormatter.format(collection, DocumentUtils.toStrictJsonOrEmpty(queryStats.getFilter()),
                    DocumentUtils.toStrictJsonOrEmpty(queryStats.getProjection()),
                    DocumentUtils.toStrictJsonOrEmpty(queryStats.getSort()), queryStats.getSkip(),
                    queryStats.getLimit()), currentResult.getResultSet().getDocuments(),
                    explainPlan, getExportContext(), database, collection);
        }

        final ExportWizardModel wizardModel = new ExportWizardModel(options);
        if (new ExportWizardDialog(getShell(), wizardModel).open() == Window.OK) {
            AppWindow.getInstance().runExport(
                    wizardModel.getExportTasks(),
                    wizardModel.getExportSettings(), "CollectionTab");
        }
    }

    public void setQueryText(String queryText) {
        queryEditor.setText(queryText);
    }

    /**
     * Writes to the visible box or to the stored default. Writing the default calls updateTabState
     * itself, since no modify listener exists then.
     */
    public void setSortText(String sortText) {
        if (sortBox != null) {
            sortBox.setText(sortText);
        } else {
            sortDefault = sortText;
            updateTabState();
        }
    }

    public void setLimit(int limit) {
        // A zero or negative value becomes an empty box, which getLimit reads back as 0; 25
        // becomes "25".
        final String text = limit > 0 ? Integer.toString(limit) : "";
        if (limitBox != null) {
            limitBox.setText(text);
        } else {
            limitDefault = text;
            updateTabState();
        }
    }

    public void setSkip(int skip) {
        // Same rule as setLimit: 0 becomes "" and 40 becomes "40".
        final String text = skip > 0 ? Integer.toString(skip) : "";
        if (skipBox != null) {
            skipBox.setText(text);
        } else {
            skipDefault = text;
            updateTabState();
        }
    }

    public void setProjectionText(String projectionText) {
        if (projectionBox != null) {
            projectionBox.setText(projectionText);
        } else {
            projectionDefault = projectionText;
            updateTabState();
        }
    }

    /**
     * Switches the builder button's label between show and hide and lays out the builder panel
     * again; both widgets are checked because either may not exist.
     */
    @Override
    public void updateQueryBuilderLayout() {
        if (!AsyncUtils.isDisposed(visualBuilderItem)) {
            visualBuilderItem.setText(queryBuilderVisible ? "Hide Query Builder" : "Visual Query Builder");
        }
        if (!AsyncUtils.isDisposed(builderPanel)) {
            builderPanel.layout(true, true);
        }
        updateTabState();
    }

    /**
     * Runs against the filter and projection only. lastQuery is updated first, so later change
     * checks compare against this run.
     */
    protected void runFindOne() {
        if (busy) {
            Dialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        try {
            lastQuery = buildQueryState();
            clearResults();
            runTask(queryTasks.findOne(getServer(), database, collection, getQueryBoxText(),
                    getProjection(), this));
        } catch (QueryParseException e) {
            showParseError(e);
            return;
        }

        showProgress("Reading document", true, false);
        running = true;
        cancellable = true;
    }

    /**
     * The timestamp makes every snapshot differ in time, so bookmarks and history receive a fresh
     * record. Skip and limit are stored as numbers parsed from the boxes or defaults.
     */
    final QueryState buildQueryState() {
        Document doc = new Document().append(QueryField.QUERY.getFieldValue(),
                getQueryBoxText()).append(QueryField.PROJECTION.getFieldValue(), getProjection()).append(
                QueryField.SORT.getFieldValue(), getSort()).append(QueryField.LIMIT.getFieldValue(),
                getLimit()).append(QueryField.SKIP.getFieldValue(), getSkip()).append(
                QueryField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());
        return new QueryState(DocumentUtils.toStrictJson(doc));
    }

    @Override
    public DocumentsTask fetchDocuments(boolean useUIState, TriConsumer worker) throws Exception {
        // With useUIState the filter, skip and limit come from the current inputs, otherwise from
        // the last run, so the documents can match what is on screen even after the boxes were
        // edited.
        final DocumentsTask documents = queryTasks.fetch(getServer(), database, collection,
                useUIState ? getQueryBoxText() : lastQuery.getQuery(), useUIState ? getSkip() :
                        lastQuery.getSkip(),
                useUIState ? getLimit() : lastQuery.getLimit(), this, worker);
        return documents;
    }

    private Text createTextBox(Composite parent, String defaultValue, String dataId) {
        Text box = new Text(parent, SWT.BORDER | SWT.SINGLE);
        box.setText(defaultValue);
        TextKeyBindings.install(box);
        // Pasted or typed multi-line text is forced onto one line: "a\r\nb" becomes "a b" because
        // the carriage return is dropped and the line feed turns into a space. Text without line
        // breaks is left as it is.
        box.addVerifyListener(event -> {
            final String text = event.text;
            // Drop carriage returns and replace line feeds with spaces so the text stays on one line
            boolean changed = false;
            StringBuilder newText = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                final char ch = text.charAt(i);
                if (ch == '\r') {
                    changed = true;
                } else if (ch == '\n') {
                    changed = true;
                    newText.append(' ');
                } else {
                    newText.append(ch);
                }
            }
            if (changed) {
                event.text = newText.toString();
            }
        });
        GlobalTextContextMenu.install(box);
        return box;
    }

    private ModifyListener createModifyListener() {
        return e -> updateTabState();
    }

    /**
     * Option boxes also call updateTabState on every change, as the query box does through its
     * editor listener.
     */
    private Text createOptionBox(Composite panel, String initialText, String dataId) {
        final Text box = createTextBox(panel, initialText, dataId);
        box.addModifyListener(createModifyListener());
        return box;
    }

    @Override
    public void onError(String msg, Throwable t) {
        // Runs on the UI thread; the queue is cleared first so a waiting refresh does not follow a
        // failed task.
        AsyncUtils.asyncExec(() -> {
            pendingOperations.clear();
            super.onError(msg, t);
        });
    }

    @Override
    public void onFinished() {
        // Runs the superclass first and then at most one queued operation, which may start a new
        // task that queues nothing more.
        AsyncUtils.asyncExec(this, () -> {
            super.onFinished();
            if (!pendingOperations.isEmpty()) {
                Logger.debug("Running queued operation");
                pendingOperations.remove(0).run();
            }
        });
    }

    protected void onRefresh() {
        refreshIfChanged();
    }

    /**
     * Keys must match restoreState. Skip and limit are stored as numbers, and an empty box is
     * saved as 0.
     */
    protected void saveState(StateMemento properties) {
        properties.put("showQuery", showQuery);
        properties.put("queryBase", getQueryBoxText());
        properties.put("projection", getProjection());
        properties.put("sort", getSort());
        properties.put("skip", getSkip());
        properties.put("limit", getLimit());
    }

    /**
     * Shows or hides the option panel before setting the texts, so values go into the boxes if
     * they exist and into the defaults otherwise; skip and limit must be stored as Integer.
     */
    protected void restoreState(StateMemento properties) {
        setQueryBuilderShown((Boolean) properties.get("showQuery"));
        setQueryText((String) properties.get("queryBase"));
        setProjectionText((String) properties.get("projection"));
        setSortText((String) properties.get("sort"));
        setSkip((Integer) properties.get("skip"));
        setLimit((Integer) properties.get("limit"));
    }

    protected void saveBuilderState(StateMemento properties) {
        properties.put("queryBuilder.collapsed", !queryBuilderVisible);
    }

    /**
     * Nothing happens unless the stored flag says the builder was expanded; the layout update is
     * deferred through runLater.
     */
    protected void restoreBuilderState(StateMemento properties) {
        final Boolean collapsed = (Boolean) properties.get("queryBuilder.collapsed");
        if (collapsed != null && !collapsed) {
            runLater(this::updateQueryBuilderLayout);
        }
    }

    protected void savePageSize(StateMemento properties) {
        properties.put("pageSize", pageSize);
    }

    protected void restorePageSize(StateMemento properties) {
        // The page size is restored only from state of version 2 or higher; older state keeps the
        // current page size.
        if (properties.getVersion() >= 2) {
            setPageSize((Integer) properties.get("pageSize"));
        }
    }

}
