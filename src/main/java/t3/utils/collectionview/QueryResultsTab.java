/*
 * Base of the tabs that page through find results. Subclasses supply the query text, skip and
 * limit, buildFindQuery and runQueryPage. createContents builds the paging row. QueryTasks builds
 * DocumentsTasks that count and read a page off the UI thread and report to applyResult, onError
 * and onFinished. applyResult stores the skip, shown count and total. Those values then drive the
 * paging buttons, the range label and PageCache. prepareRun advances operationId and cancels the
 * running task before runTask starts the next one. The document dialogs edit JSON, write through
 * getMongoCollection and re-run the current page after a write that succeeds.
 */
package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.CountOptions;

import app.utils.connman.Connection;
import mongo.utils.QueryResult;
import mongo.utils.TriConsumer;
import t3.eldanex.mongodb.app.AppController;
import t3.utils.async.components.ActiveComponent;
import t3.utils.docsview.DocsViewState;
import t3.utils.docsview.DocsViewMode;
import t3.utils.docsview.DocumentView;
import t3.utils.docsview.DocumentsQuerySource;
import t3.utils.docsview.DocumentsTask;
import t3.utils.docsview.ValueDisplayMode;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.json.JsonEditorDialog;
import t3.utils.json.QueryParseException;
import t3.utils.options.ViewOptions;
import t3.utils.query.model.FindQuery;
import t3.utils.settings.AppSettings;
import t3.utils.timer.ElapsedLabel;
import t3.utils.timer.ElapsedTimer;

/**
 * Base of the tabs that run a find query on a collection and page through its documents: the
 * paging bar, the document view, the background runs and the document dialogs.
 */
public abstract class QueryResultsTab extends ActiveComponent implements DocumentsQuerySource {

    /**
     * The page-size combo lists these values in this order, and its selection index is mapped back
     * into this array.
     */
    private static final int[] PAGE_SIZES = {10, 20, 50, 100, 200, 500, 1000};

    protected final AppController app;
    private Connection connection;
    protected String database;
    protected String collection;
    /**
     * The default must be one of PAGE_SIZES for the combo to show it as an entry.
     */
    protected int pageSize = 50;
    /**
     * Derived in applyResult as currentSkip / pageSize.
     */
    protected int currentPage;
    protected final PageCache pageCache = new PageCache();
    protected final QueryTasks queryTasks = new QueryTasks();
    /**
     * Volatile because they are written by task callbacks and read elsewhere. runTask sets busy,
     * and onError and onFinished clear all three.
     */
    protected volatile boolean busy;
    protected volatile boolean running;
    protected volatile boolean cancellable;
    protected ElapsedLabel elapsedLabel;
    protected java.util.TimerTask elapsedTimer;
    protected ToolBar navigationBar;
    protected final List<ToolItem> navigationItems = new ArrayList<>();
    protected Composite actionsPanel;
    protected final DocumentSelection documentSelection = new DocumentSelection();
    protected DocumentView documentView;
    protected final ViewOptions docsConfig = new ViewOptions(50, ValueDisplayMode.COMPACT, false);
    private Label statusLabel;
    private Label rangeLabel;
    private ToolItem previousItem;
    private ToolItem nextItem;
    private Combo pageSizeCombo;
    private final List<ToolItem> editItems = new ArrayList<>();
    private final List<ToolItem> viewModeItems = new ArrayList<>();
    /**
     * Incremented by prepareRun. Each task captures the value current when it is built and stores
     * it in its QueryResult.
     */
    private long operationId;
    /**
     * -1 means the total is unknown: no result yet, or the count failed or timed out. Paging then
     * falls back to comparing the shown count with the page size.
     */
    private long totalCount = -1;
    /**
     * Absolute index of the first shown document, used by the previous and next buttons.
     */
    private int currentSkip;
    private int shownCount;
    private DocumentsTask currentTask;
    /**
     * Stored by fillMenu. The default populateMenu depends on it, so it is only usable from inside
     * a fillMenu call.
     */
    private java.util.function.BiConsumer<Menu, DocsViewState> viewItems;

    protected QueryResultsTab(Composite parent, int style, AppController app, Connection connection) {
        super(parent, style);
        this.app = app;
        this.connection = connection;
    }

    /** The documents selected in the view, as driver documents. */
    protected final class DocumentSelection {
        /**
         * Empty before the view exists. Otherwise each selected view document is converted with
         * toBson.
         */
        public List<Document> getSelected() {
            return documentView == null ? List.of() : documentView.getSelectedDocuments().stream()
                    .map(t3.utils.document.Document::toBson).collect(Collectors.toList());
        }
    }

    /** Which result documents have been read: the window from the first to the last index. */
    protected static final class PageCache {
        private int firstIndex;
        /**
         * With firstIndex 0, lastIndex -1 is an empty window, so contains and countLoaded report
         * nothing read.
         */
        private int lastIndex = -1;

        /**
         * skip 20 and count 10 give the window 20..29. A count of 0 sets lastIndex to skip - 1, an
         * empty window.
         */
        void set(int skip, int count) {
            firstIndex = skip;
            lastIndex = skip + count - 1;
        }

        public int getFirstIndex() {
            return firstIndex;
        }

        public int getLastIndex() {
            return lastIndex;
        }

        /** True when the whole window from skip on is read. */
        public boolean contains(int skip, int limit) {
            // skip 20 and limit 10 need 20 >= firstIndex and 29 <= lastIndex.
            return skip >= firstIndex && skip + limit - 1 <= lastIndex;
        }

        /** How many documents of the window are read already. */
        public int countLoaded(int skip, int limit) {
            // Size of the overlap. With 20..29 read, skip 25 and limit 10 give min(29, 34) -
            // max(20, 25) + 1 = 5. Disjoint windows give a negative value, clamped to 0.
            return Math.max(0, Math.min(lastIndex, skip + limit - 1) - Math.max(firstIndex, skip) + 1);
        }
    }

    /** Builds the background runs of the tab's queries. */
    protected final class QueryTasks {

        private MongoCollection<Document> collectionOf(Connection server, String db, String coll) {
            return server.getDatabase(db).getCollection(coll);
        }

        /** One page of a find: offset -1 asks for the last page. */
        public DocumentsTask find(Connection server, String db, String coll, String query, String projection, String sort,
                                  int skip, int limit, int size, int offset, QueryResultsTab target) throws QueryParseException {
            // The query, projection and sort texts are parsed here on the caller's thread. A
            // QueryParseException is therefore thrown before any task exists.
            FindQuery find = FindQuery.create(db, coll).setQuery(query, projection).setSort(sort).setSkip(skip).setLimit(limit);
            long id = operationId;
            return task(() -> {
                MongoCollection<Document> c = collectionOf(server, db, coll);
                // The count runs first, inside the task. It may return -1.
                long total = count(c, find);
                // offset -1 computes the start of the last page. Total 125 and size 50 give (124 /
                // 50) * 50 = 100. Totals of 0 or -1 round to 0, the first page.
                int start = offset >= 0 ? offset : (int) Math.max(0, (total - 1) / size * size);
                // start is relative to the query's own skip; page() adds the two.
                return new QueryResult(find, page(c, find, start, size), start, total, id);
            }, target);
        }

        public DocumentsTask findOne(Connection server, String db, String coll, String query, String projection,
                                     QueryResultsTab target) throws QueryParseException {
            FindQuery find = FindQuery.create(db, coll).setQuery(query, projection).setLimit(1);
            long id = operationId;
            // The total is given as 1 whether or not a document matched.
            return task(() -> new QueryResult(find, page(collectionOf(server, db, coll), find, 0, 1), 0, 1, id), target);
        }

        /** Documents from index from to index to of a query that ran before, less those already read. */
        public DocumentsTask readMore(Connection server, Object query, int from, int to, int alreadyRead, QueryResultsTab target) {
            // An empty or inverted range gives null, so callers must check for null before
            // starting a task.
            if (to <= from) {
                return null;
            }
            FindQuery find = (FindQuery) query;
            long id = operationId;
            // Skips what is already read: from 0, to 100 and alreadyRead 50 read 50 documents from
            // index 50. The total is the last known totalCount.
            return task(() -> new QueryResult(find, page(collectionOf(server, find.getDatabaseName(), find.getCollectionName()),
                    find, from + alreadyRead, to - from - alreadyRead), from + alreadyRead, totalCount, id), target);
        }

        /** All documents of a filter within skip and limit, each handed to the worker with its index and the count. */
        public DocumentsTask fetch(Connection server, String db, String coll, String query, int skip, int limit,
                                   QueryResultsTab target, TriConsumer worker) throws QueryParseException {
            FindQuery find = FindQuery.create(db, coll).setQuery(query, null).setSkip(skip).setLimit(limit);
            long id = operationId;
            return task(() -> {
                // A limit of 0 or less reads everything the query returns, all held in memory. The
                // worker runs on the task's thread once per document, in order.
                List<Document> docs = page(collectionOf(server, db, coll), find, 0, limit > 0 ? limit : Integer.MAX_VALUE);
                for (int i = 0; i < docs.size(); i++) {
                    worker.accept(docs.get(i), i, docs.size());
                }
                return new QueryResult(find, docs, skip, docs.size(), id);
            }, target);
        }

        private DocumentsTask task(java.util.concurrent.Callable<QueryResult> work, QueryResultsTab target) {
            // A success always reports with queryFailed false.
            return new DocumentsTask(work, result -> target.applyResult(result, false), target::onError, target::onFinished);
        }

        private List<Document> page(MongoCollection<Document> c, FindQuery find, int start, int size) {
            // start is added to the query's own skip, so pages are offsets within the query's
            // window.
            FindIterable<Document> it = c.find(find.getFilter()).projection(find.getProjection()).sort(find.getSort())
                    .skip(find.getSkip() + start);
            // A positive query limit caps the page at what remains. Limit 120, start 100 and size
            // 50 give 20. Start 150 gives -30, and the empty list comes back without a server
            // call.
            int limit = find.getLimit() > 0 ? Math.min(size, find.getLimit() - start) : size;
            return limit <= 0 ? List.of() : it.limit(limit).into(new ArrayList<>());
        }

        /** The number of matching documents within skip and limit; -1 when counting takes too long. */
        private long count(MongoCollection<Document> c, FindQuery find) {
            try {
                // Mirrors the query's skip and limit, so the total counts only documents the query
                // can return. Any failure, including the 5-second time limit, gives -1.
                CountOptions options = new CountOptions().maxTime(5, TimeUnit.SECONDS).skip(find.getSkip());
                if (find.getLimit() > 0) {
                    options.limit(find.getLimit());
                }
                return c.countDocuments(find.getFilter(), options);
            } catch (RuntimeException e) {
                return -1;
            }
        }
    }

    // ----- namespace and connection

    public Connection getConnection() {
        return connection;
    }

    protected void setConnection(Connection connection) {
        this.connection = connection;
    }

    protected Connection getServer() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    protected String getDatabaseKey() {
        return database;
    }

    protected String getCollectionKey() {
        return collection;
    }

    /** The connection the exported documents come from. */
    protected UUID getExportContext() {
        return connection.getId();
    }

    public DocumentView getDocumentView() {
        return documentView;
    }

    /** Where the view writes document edits; null while the tab is read-only. */
    public MongoCollection<Document> getMongoCollection() {
        // Null also disables the edit items in setControlsEnabled.
        return isReadOnly() ? null : readCollection();
    }

    private MongoCollection<Document> readCollection() {
        // runCount uses this directly, so counting still works while the tab is read-only.
        return connection == null ? null : connection.getDatabase(database).getCollection(collection);
    }

    /** Whether the tab keeps its documents from being changed; the collection tab has a lock for it. */
    protected boolean isReadOnly() {
        return false;
    }

    /** The colour of the tab's connection and collection, or null. */
    public abstract Color getColor();

    /** Fills the document view's context menu: the tab adjusts the state and adds its own items. */
    @Override
    public void fillMenu(Menu menu, DocsViewState state, java.util.function.BiConsumer<Menu, DocsViewState> viewItems) {
        this.viewItems = viewItems;
        populateMenu(menu, state);
    }

    /** The document view's items that the state allows. */
    protected void populateMenu(Menu menu, DocsViewState state) {
        // Subclasses override this to add their own items; the default shows only the view's
        // items.
        viewItems.accept(menu, state);
    }

    // ----- abstract parts of the query bar

    public abstract String getQueryBoxText();

    protected abstract String getQueryJson();

    public abstract int getSkip();

    public abstract int getLimit();

    public abstract void runQueryPage(int pageSize, int offset);

    protected abstract FindQuery buildFindQuery() throws QueryParseException;

    protected boolean isQueryEnabled() {
        return false;
    }

    /** Opens the export wizard for the tab's documents. */
    public abstract void exportResults();

    /** Shows or hides the visual query builder beside the results. */
    public void updateQueryBuilderLayout() {
        layout(true, true);
    }

    // ----- layout

    /** Builds the paging row above the document view. */
    protected void createContents(Composite parent) {
        // The row and the status label take GridData, so the parent must use a GridLayout. The row
        // holds the paging bar, the range label, the elapsed timer and the actions panel.
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        RowLayout rowLayout = new RowLayout();
        rowLayout.center = true;
        rowLayout.spacing = 10;
        row.setLayout(rowLayout);
        navigationBar = new ToolBar(row, SWT.FLAT);
        createNavigationItems();
        rangeLabel = new Label(row, SWT.NONE);
        elapsedLabel = new ElapsedLabel(row);
        actionsPanel = new Composite(row, SWT.NONE);
        statusLabel = new Label(parent, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /** Previous and next page, and the page size. */
    protected void createNavigationItems() {
        previousItem = new ToolItem(navigationBar, SWT.PUSH);
        previousItem.setText("<");
        previousItem.setToolTipText("Previous page");
        // Clamped at 0: skip 30 with page size 50 goes back to 0.
        previousItem.addListener(SWT.Selection, e -> fetchPage(Math.max(0, currentSkip - pageSize), pageSize));
        nextItem = new ToolItem(navigationBar, SWT.PUSH);
        nextItem.setText(">");
        nextItem.setToolTipText("Next page");
        // No upper bound here; updateNavButtons disables this button on the last page.
        nextItem.addListener(SWT.Selection, e -> fetchPage(currentSkip + pageSize, pageSize));
        navigationItems.add(previousItem);
        navigationItems.add(nextItem);
        // A separator item carrying the combo as its control. Its width comes from the packed
        // combo so the combo is fully visible.
        ToolItem sizeItem = new ToolItem(navigationBar, SWT.SEPARATOR);
        pageSizeCombo = new Combo(navigationBar, SWT.READ_ONLY);
        for (int size : PAGE_SIZES) {
            pageSizeCombo.add(String.valueOf(size));
        }
        pageSizeCombo.setText(String.valueOf(pageSize));
        pageSizeCombo.addListener(SWT.Selection, e -> {
            // Maps the combo index into PAGE_SIZES and re-runs from offset 0, the first page.
            pageSize = PAGE_SIZES[pageSizeCombo.getSelectionIndex()];
            runQueryPage(pageSize, 0);
        });
        pageSizeCombo.pack();
        sizeItem.setWidth(pageSizeCombo.getSize().x);
        sizeItem.setControl(pageSizeCombo);
        // Both stay disabled until a result arrives and updateNavButtons sets them.
        previousItem.setEnabled(false);
        nextItem.setEnabled(false);
    }

    /** Tree, table and JSON view switches. */
    protected void addViewItems(ToolBar toolBar) {
        for (DocsViewMode mode : DocsViewMode.values()) {
            ToolItem item = new ToolItem(toolBar, SWT.RADIO);
            // Capitalises the enum name: TABLE becomes "Table".
            item.setText(mode.name().charAt(0) + mode.name().substring(1).toLowerCase());
            item.setSelection(mode == AppSettings.getInstance().getDefaultView());
            viewModeItems.add(item);
            item.addListener(SWT.Selection, e -> {
                // In SWT, radio items also fire Selection when they are deselected, so only the
                // newly selected item switches the view.
                if (item.getSelection() && documentView != null) {
                    documentView.setViewMode(mode);
                }
            });
        }
    }

    @Override
    public void viewModeChanged(DocsViewMode mode) {
        // Works because addViewItems adds one item per mode in values() order, so list index
        // equals ordinal. Before addViewItems the list is empty and nothing changes.
        for (int i = 0; i < viewModeItems.size(); i++) {
            viewModeItems.get(i).setSelection(i == mode.ordinal());
        }
    }

    protected ToolItem addSeparatorItem(ToolBar toolBar) {
        return new ToolItem(toolBar, SWT.SEPARATOR);
    }

    /** The items that change documents; they are enabled only while the view can edit. */
    protected void registerEditItems(ToolItem... items) {
        editItems.addAll(List.of(items));
    }

    public void setPageSize(Integer size) {
        pageSize = size;
        // Only updates the combo text; no query is re-run.
        if (pageSizeCombo != null) {
            pageSizeCombo.setText(String.valueOf(size));
        }
    }

    protected void updateTabState() {
        layout(true, true);
    }

    public void onSelected() {
        if (documentView != null) {
            documentView.setFocus();
        }
    }

    // ----- table columns

    /** Adds a table column for a field path the user names. */
    public void addColumn() {
        InputDialog dialog = new InputDialog(getShell(), "Add Column", "Field path, e.g. address.city:", "", null);
        // A blank or cancelled entry adds nothing. The trimmed path becomes a column and the view
        // switches to table mode to show it.
        if (dialog.open() == Window.OK && !dialog.getValue().isBlank()) {
            documentView.addTableColumn(dialog.getValue().trim());
            documentView.setViewMode(DocsViewMode.TABLE);
        }
    }

    protected void resetColumns() {
        documentView.resetTableColumns();
    }

    // ----- running

    protected long getOperationId() {
        return operationId;
    }

    protected long getTotalCount() {
        return totalCount;
    }

    /** True until every result document is read, so the last page is asked of the query itself. */
    protected boolean isCursorPaging() {
        return !isFullyLoaded();
    }

    protected boolean isFullyLoaded() {
        // The total must be known, and the cache must reach index total - 1. Total 40 with 0..39
        // read gives 40 >= 40. An unknown total is never fully loaded.
        return totalCount >= 0 && pageCache.getLastIndex() + 1 >= totalCount;
    }

    protected boolean isLastPage() {
        // Known total: skip 100 with 25 shown is last when 125 >= total. Unknown total: a page
        // shorter than pageSize is taken as the last.
        return totalCount >= 0 ? currentSkip + shownCount >= totalCount : shownCount < pageSize;
    }

    /** Starts a new run: results of earlier runs are dropped from now on. */
    protected void prepareRun() {
        // The id is advanced before cancelling, so the next task captures a new value.
        operationId++;
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    protected void runTask(DocumentsTask task) {
        busy = true;
        currentTask = task;
        task.start();
    }

    protected void clearResults() {
        if (documentView != null) {
            documentView.setDocuments(List.of());
        }
    }

    protected void showProgress(String message, boolean indeterminate, boolean cancelable) {
        // Shown with a trailing "..." and cleared by onError or onFinished.
        statusLabel.setText(message + "...");
    }

    public void setControlsEnabled(boolean enabled) {
        navigationItems.forEach(item -> item.setEnabled(enabled));
        if (enabled) {
            // Turning every navigation item on, then recomputing, leaves previous and next
            // matching the current position.
            updateNavButtons(currentSkip, pageSize);
        }
        // Edit items need both enabled controls and a writable collection.
        boolean editable = enabled && getMongoCollection() != null;
        editItems.forEach(item -> item.setEnabled(editable));
    }

    /** Shows which documents the page holds; returns how many. */
    protected int updateNavButtons(int skip, int size) {
        // Skipped before createContents or after disposal. Skip 100, 25 shown and total 125 read
        // "Documents 101 to 125 of 125"; an unknown total drops the " of" part.
        if (previousItem != null && !previousItem.isDisposed()) {
            previousItem.setEnabled(skip > 0);
            nextItem.setEnabled(!isLastPage());
            rangeLabel.setText(shownCount == 0 ? "No documents" : "Documents " + (skip + 1) + " to " + (skip + shownCount)
                    + (totalCount >= 0 ? " of " + totalCount : ""));
            rangeLabel.requestLayout();
        }
        return shownCount;
    }

    /** Shows a result page unless it belongs to an earlier run. */
    public void applyResult(QueryResult result, boolean queryFailed) {
        List<Document> docs = result.getResultSet().getDocuments();
        currentSkip = result.getSkip();
        // skip 100 with page size 50 gives page 2; the guard avoids dividing by zero.
        currentPage = pageSize > 0 ? currentSkip / pageSize : 0;
        shownCount = docs.size();
        totalCount = result.getTotal();
        // The cache now covers only this page, replacing any earlier window.
        pageCache.set(currentSkip, docs.size());
        documentView.setDocuments(docs);
        updateNavButtons(currentSkip, pageSize);
    }

    public void onError(String message, Throwable error) {
        busy = false;
        running = false;
        cancellable = false;
        ElapsedTimer.cancel(elapsedTimer);
        statusLabel.setText("");
        setControlsEnabled(true);
        // A Throwable that is not an Exception is wrapped so handleError gets an Exception.
        handleError(error instanceof Exception ? (Exception) error : new RuntimeException(error));
    }

    public void onFinished() {
        busy = false;
        running = false;
        cancellable = false;
        ElapsedTimer.cancel(elapsedTimer);
        statusLabel.setText("");
        setControlsEnabled(true);
    }

    protected void handleError(Exception error) {
        MessageDialog.openError(getShell(), "Query", String.valueOf(error.getMessage()));
    }

    public void requestRefresh(boolean force) {
        // runQueryPage takes the page size first and the offset second, which is why fetchPage and
        // showPage swap their arguments.
        runQueryPage(pageSize, currentSkip);
    }

    public void refreshIfChanged() {
        runQueryPage(pageSize, currentSkip);
    }

    public void fetchPage(int skip, int limit) {
        runQueryPage(limit, skip);
    }

    protected void showPage(int skip, int limit) {
        runQueryPage(limit, skip);
    }

    /** Counts the documents the query matches and tells the number. */
    void runCount() {
        try {
            FindQuery query = buildFindQuery();
            // Runs on the calling thread with no time limit. It counts the filter alone, ignoring
            // skip and limit.
            long count = readCollection().countDocuments(query.getFilter());
            MessageDialog.openInformation(getShell(), "Count", count + " document(s) match " + query.getQueryJson());
        } catch (QueryParseException e) {
            handleError(e);
        }
    }

    // ----- document dialogs

    private String editJson(String title, String okLabel, String json) {
        JsonEditorDialog dialog = new JsonEditorDialog(getShell(), 0, 0);
        dialog.setTitle(title);
        dialog.setOkButtonText(okLabel);
        dialog.setContent(json);
        // Null on cancel, which ends editAndRun's loop.
        return dialog.open() == Window.OK ? dialog.getContent() : null;
    }

    /** False, after telling the user, while the tab is read-only. */
    private boolean checkWritable() {
        if (isReadOnly()) {
            MessageDialog.openInformation(getShell(), "Read-only", "Documents cannot be changed while the tab is read-only.");
        }
        // After the message, the same check decides the result.
        return !isReadOnly();
    }

    private Document selectedDocument() {
        List<Document> selected = documentSelection.getSelected();
        if (selected.isEmpty()) {
            MessageDialog.openInformation(getShell(), "Document", "Please select a document first.");
            return null;
        }
        // Only the first selected document is used.
        return selected.get(0);
    }

    /**
     * Opens the editor and runs the job on the text the user confirms; while the server refuses it,
     * its error is shown and the editor opens again with that text. True when the job ran.
     */
    private boolean editAndRun(String title, String okLabel, String json, Consumer<String> job) {
        // Each retry reopens the editor with the text just tried, so the user keeps their edits.
        // JSON parse errors are RuntimeExceptions too and are retried the same way.
        for (String edited = editJson(title, okLabel, json); edited != null; edited = editJson(title, okLabel, edited)) {
            try {
                job.accept(edited);
                return true;
            } catch (RuntimeException e) {
                Logger.warn(e, title);
                Dialogs.showError(getShell(), title, e.getMessage());
            }
        }
        return false;
    }

    public void insertDocument() {
        if (checkWritable() && editAndRun("Insert Document", "Insert", "{\n    \n}",
                json -> getMongoCollection().insertOne(Document.parse(json)))) {
            requestRefresh(true);
        }
    }

    public void openDocumentView() {
        Document doc = selectedDocument();
        if (doc != null) {
            // The editor serves as a viewer here; its returned text is discarded and nothing is
            // saved.
            editJson("View Document", "Close", doc.toJson());
        }
    }

    public void onEditDocument() {
        Document doc = checkWritable() ? selectedDocument() : null;
        if (doc == null) {
            return;
        }
        // The original document and the parsed edit both go to DocumentView.updateChanges, which
        // writes the changes.
        if (editAndRun("Edit Document", "Save", doc.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build()),
                json -> DocumentView.updateChanges(getMongoCollection(), doc, Document.parse(json)))) {
            requestRefresh(true);
        }
    }

    public void showUpdateDialog() {
        // The template pre-fills the filter with the tab's current query and an empty $set for the
        // user to complete.
        if (checkWritable() && editAndRun("Update Documents", "Update", "{\n    \"filter\": " + getQueryJson() + ",\n    \"update\": { \"$set\": {} }\n}", json -> {
            Document update = Document.parse(json);
            long modified = getMongoCollection().updateMany(update.get("filter", Document.class),
                    update.get("update", Document.class)).getModifiedCount();
            MessageDialog.openInformation(getShell(), "Update Documents", modified + " document(s) updated.");
        })) {
            requestRefresh(true);
        }
    }

    public void showRemoveDialog() {
        if (checkWritable() && editAndRun("Remove Documents", "Remove", getQueryJson(), json -> {
            // Declining the confirmation still returns normally, so editAndRun reports true and
            // the page is refreshed anyway.
            if (MessageDialog.openConfirm(getShell(), "Remove Documents", "Remove all documents matching " + json + "?")) {
                long deleted = getMongoCollection().deleteMany(Document.parse(json)).getDeletedCount();
                MessageDialog.openInformation(getShell(), "Remove Documents", deleted + " document(s) removed.");
            }
        })) {
            requestRefresh(true);
        }
    }
}
