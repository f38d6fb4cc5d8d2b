/*
 * Builds a collection tab: a breadcrumb and toolbar row, the query boxes, and a sash that holds a
 * results folder (Result, Query Code, Explain) and, once opened, a visual query builder. Query
 * text changes set a pending flag that a 500 ms daemon timer hands to the builder on the UI
 * thread, so several edits between ticks become one update. Each run of a query rebuilds the Query
 * Code text and marks the Explain panel up to date. Tab state goes into a StateMemento through the
 * save methods, and is read back by the restore and read methods and restoreWithConnection.
 * restoreWithConnection reconnects off the UI thread before refreshing.
 */
package app.eldanex.gui;

import t3.utils.swt.AsyncUtils;
import static t3.utils.swt.AsyncUtils.bindSashWeights;
import static t3.utils.swt.AsyncUtils.asyncExec;
import static t3.utils.swt.AsyncUtils.sizeKey;

import java.util.Optional;
import java.util.Timer;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.ToolItem;

import mongo.utils.NamedThread;
import t3.utils.docsview.DocsViewMode;
import t3.utils.docsview.ValueDisplayMode;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.json.JsonEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.history.QueryItem;
import t3.eldanex.gui.querycode.QueryCodeBase;
import t3.eldanex.mongodb.query.builder.VisualQueryBuilder;
import mongo.utils.ClipboardUtils;
import mongo.utils.QueryFormatter;
import mongo.utils.QueryResult;
import t3.utils.collectionview.CollectionTabBase;
import app.utils.connman.Connection;
import t3.utils.docsview.DocsViewState;
import t3.utils.docsview.DocumentView;
import t3.utils.document.DocumentSample;
import t3.utils.explain.ExplainMode;
import t3.utils.explain.view.ExplainPanel;
import t3.utils.format.ShellFormatter;
import t3.utils.gui.ExtendedMenuItem;
import t3.utils.gui.FocusAwareControl;
import t3.utils.gui.FocusTarget;
import t3.utils.json.QueryParseException;
import t3.utils.loading.sample.SampleLoader;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ChangeListener;
import t3.utils.prefs.PreferenceNode;
import t3.utils.prefs.PreferenceStore;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.MongoQuery;
import t3.utils.query.model.QueryPlan;
import t3.utils.sampling.ResultSampler;
import t3.utils.state.Persistable;
import t3.utils.state.StateMemento;
import t3.utils.state.StateRegistry;
import t3.utils.analytics.UsageLogger;
import t3.utils.widgets.FocusTraversable;
import t3.utils.tabs.GridDataBuilder;
import t3.utils.tabs.GridLayoutBuilder;
import t3.utils.tabs.TabFolder;
import t3.utils.widgets.WeightedSash;
import t3.utils.ui.tabs.TabItemHost;

public abstract class BaseCollectionTab extends CollectionTabBase implements
    FocusTraversable,
    FocusAwareControl {

  /**
   * Folder data ids; onSelected enables the window's extra toolbar items only while the tab tagged
   * RESULTS_TAB_ID is selected.
   */
  private static final String RESULTS_TAB_ID = "result_tab";
  private static final String EXPLAIN_TAB_ID = "explain_tab";

  /**
   * Memento keys written by writeWeights and savePageSize and read by readWeights and
   * restoreWithConnection.
   */
  private static final String COLL_WEIGHT_KEY = "collWeight";
  private static final String CONNECTION_KEY = "connectionId";
  private static final String VIS_QUERY_WEIGHT_KEY = "visQueryWeight";

  private final AppWindow appWindow;
  protected final TabItemHost tabItem;
  /**
   * Null until the builder is first opened or a memento with builder state is restored, so every
   * use checks for null or disposal first.
   */
  protected VisualQueryBuilder queryBuilder;

  // ensures serialization of the visual query builder updates
  private final Object stateLock = new Object();
  /**
   * Daemon timer, so it does not keep the JVM alive; it is cancelled when the tab is disposed.
   */
  private final Timer updateTimer = new Timer("VQBUpdateTimer", true);
  /**
   * Set by onQueryChanged and cleared by applyPendingUpdate, both under stateLock; the timer
   * thread and the UI thread both touch it.
   */
  private volatile boolean pendingUpdate;

  protected final WeightedSash queryBuilderSash;
  /**
   * True until the first result arrives; that result supplies the builder's document sample. A
   * restored tab sets it to false and samples through loadSampleDocuments instead.
   */
  protected boolean firstLoadPending = true;

  private TabFolder resultsFolder;
  private Composite explainComposite;

  QueryCodeBase queryCodeTab;
  ExplainPanel explainTab;

  /**
   * True after showPlan has filled the Explain panel; while it is true, selecting Explain does not
   * run the query again. updateQueryCode resets it after each query run.
   */
  boolean explainStale = false;

  /**
   * Preference node holding the builder sash weights, written by SashResizeListener and read by
   * createQueryBuilder.
   */
  protected PreferenceNode weightsPref = PreferenceStore.getInstance().node("CollTabQB");
  protected String queryCodeText = "";

  /**
   * The last document sample, kept so that a builder created later by openQueryBuilder can be fed
   * the same documents.
   */
  private DocumentSample pendingDocuments;

  protected BaseCollectionTab(final Composite composite, final AppWindow appWindow,
                              final Connection connection, final TabItemHost tabItem,
                              final String database, final String collection) {
    super(composite, SWT.NONE, appWindow.getApp(), connection);

    this.appWindow = appWindow;
    this.tabItem = tabItem;

    setDatabase(database);
    setCollection(collection);

    // One column with no spacing: the toolbar row, the query panel and the sash stack vertically
    // and take the full width.
    setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false)
        .spacing(0, 0).margins(0, 0).margins(0, 0, 0, 0).build());

    // row holding the query history bar and the toolbar
    final Composite toolbarGroup = new Composite(this, SWT.NONE);
    toolbarGroup.setLayout(GridLayoutBuilder.create().columns(2).margins(0, -1).build());
    toolbarGroup.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

    // The breadcrumb comes first because createInfoBar sets infoBar, which refreshColor and
    // restoreWithConnection use later.
    createHistoryBar(toolbarGroup, Optional.empty());
    createToolbar(toolbarGroup);
    createQueryPanel(this, true);
    setQueryBuilderShown(AppSettings.getInstance().isShowQueryOptions());

    this.queryBuilderSash = new WeightedSash(this, SWT.HORIZONTAL);
    this.queryBuilderSash.setLayoutData(
        GridDataBuilder.fill().hint(4, 4).span(1, 1).grab(true, true).build());
    this.queryBuilderSash.setLayout(GridLayoutBuilder.create()
        .columns(1)
        .spacing(0, 0)
        .margins(0, 0)
        .margins(0, 0, 0, 0)
        .build());

    // create the results tab container
    createResultsFolder(queryBuilderSash);

    // create the query builder up front when the active memento holds builder state
    final StateMemento memento = Persistable.getActive();
    // Only a memento that carries "queryBuilder" state makes the builder up front; otherwise it is
    // built when first opened.
    if (memento != null && memento.getBag().get("queryBuilder") != null) {
      createQueryBuilder();
    }

    // Sash weights are bound to the shell only when no saved state is registered. The listener
    // stores them under the path plus the shell's size key, so each window size keeps its own
    // split.
    if (StateRegistry.all().isEmpty()) {
      final String path = "CollectionTab.query_builder_sash.";
      final Shell shell = getShell();
      bindSashWeights(shell, path, queryBuilderSash,
          e -> {
            if (AsyncUtils.isDisposed(shell)) {
              return;
            }
            AppSettings.getInstance().getStateStore().putWeights(path + sizeKey(shell),
                queryBuilderSash.getWeights());
          });
    }

    // Runs after createResultsFolder because initContents reads actionsPanel, and that is set up
    // while the results tab is built.
    initContents();

    // updateQueryBuilderLayout toggles the flag back, keeping its current value
    queryBuilderVisible = !queryBuilderVisible;
    // With the flag back to its starting value, this call flips it once more and either opens the
    // builder or hides it, so the layout matches the setting applied by setQueryBuilderShown.
    updateQueryBuilderLayout();

    startUpdateTimer();
    tabItem.setControl(this);
    updateTabText();
    refreshColor();

    final ChangeListener handler = props -> {
      if (props.contains("showDbInCollectionTabs")) {
        updateTabText();
      }
    };

    final AppSettings appSettings = AppSettings.getInstance();
    // AppSettings is a process-wide instance, so the listener is removed on dispose; otherwise the
    // disposed tab would keep getting tab-text updates.
    appSettings.addListener(handler);
    addDisposeListener(e -> appSettings.removeListener(handler));
  }

  private void createQueryBuilder() {
    // The builder writes its filter, projection and sort back through the three setters. Its run
    // action logs the use and calls runQueryPage(pageSize, 0), which reaches runQuery with
    // showMessages set to true.
    queryBuilder = VisualQueryBuilder.create(
        queryBuilderSash, this::setQueryText, this::setProjectionText, this::setSortText,
             () -> {
              UsageLogger.INSTANCE.logExecutedVisualQueryBuilder("CollectionTab");
              runQueryPage(pageSize, 0);
             });
    // The builder starts hidden; updateQueryBuilderLayout makes it visible when the layout calls
    // for it.
    queryBuilder.setVisible(false);
    queryBuilder.addControlListener(new SashResizeListener(this));

    // Weights saved in weightsPref win; with none saved, the sash splits 50/50.
    final int[] weights = VisualQueryBuilder.loadWeights(weightsPref, 50, 50);
    queryBuilderSash.setWeights(weights);
  }

  protected AppWindow getAppWindow() {
    return appWindow;
  }

  private void createResultsFolder(final Composite composite) {
    // Result is the selected tab at start. Activate and Deactivate switch tabType between
    // RESULTS_TAB and TOP_LEVEL_TAB, and traverseNext and traversePrevious read that value.
    resultsFolder = new TabFolder(composite, true);
    resultsFolder.setLayout(GridLayoutBuilder.create().spacing(0, 0)
        .margins(0, 0).margins(0, 0, 0, 0).build());
    resultsFolder.setLayoutData(GridDataBuilder.fill().hint(4, 4).span(1, 1).grab(true, true).build());

    final Composite resultsTab = createResultsTab(resultsFolder);
    resultsFolder.addTab("Result", resultsTab, RESULTS_TAB_ID);
    resultsFolder.addTab("Query Code", createQueryCodeTab(resultsFolder));
    explainComposite = createExplainTab(resultsFolder);
    resultsFolder.addTab("Explain", explainComposite, EXPLAIN_TAB_ID);
    resultsFolder.selectControl(resultsTab);
    resultsFolder.addSelectionListener(new ResultsTabSelectionListener(this));
    resultsFolder.addListener(SWT.Activate, event -> {
      if (event.type == SWT.Activate) {
        tabType = FocusTarget.RESULTS_TAB;
      }
    });

    resultsFolder.addListener(SWT.Deactivate, event -> {
      if (event.type == SWT.Deactivate) {
        tabType = FocusTarget.TOP_LEVEL_TAB;
      }
    });
  }

  private Composite createResultsTab(final CTabFolder folder) {
    final Composite results = new Composite(folder, SWT.V_SCROLL);
    results.setLayout(GridLayoutBuilder.create()
        .columns(1)
        .equalWidth(false)
        .spacing(0, 0)
        .margins(0, 0)
        .margins(0, 0, 0, 0)
        .build());
    results.setLayoutData(
        GridDataBuilder.fill().hint(4, 4).span(1, 1).grab(true, true).build());

    // The composite is made with a vertical scroll bar, but the bar is hidden, so scrolling is
    // left to the document view.
    results.getVerticalBar().setVisible(false);
    // createContents runs before the DocumentView is made, so its controls sit above the view in
    // the single-column grid.
    createContents(results);

    documentView = new DocumentView(results, this, docsConfig);
    documentView.configure(true, true, AppSettings.getInstance().getDocsLayout(),
        AppSettings.getInstance().getDocsSort(),
        AppSettings.getInstance().getDocsFilter());
    documentView.setFormat(docsFormat);
    documentView.setLayoutData(
        GridDataBuilder.fill().hint(4, 4).span(1, 1).grab(true, true).build());

    applyDocsLayout(AppSettings.getInstance().getDocsLayout());
    attachDocsView(results);
    return results;
  }

  private Composite createQueryCodeTab(final CTabFolder folder) {
    queryCodeTab = new QueryCodeTab(this, folder, SWT.NONE, new QueryCodeSelectionListener(this));
    queryCodeTab.setLayout(GridLayoutBuilder.create()
        .columns(1)
        .equalWidth(false)
        .spacing(0, 0)
        .margins(0, 0)
        .margins(0, 0, 0, 0)
        .build());
    queryCodeTab.setLayoutData(
        GridDataBuilder.fill().hint(4, 4).span(1, 1).grab(true, true).build());
    queryCodeTab.setEditorLayoutData(
        GridDataBuilder.fill().hint(4, 4).span(1, 1).grab(true, true).build());
    queryCodeTab.initEditor();
    return queryCodeTab;
  }

  private Composite createExplainTab(final CTabFolder folder) {
    explainTab = new ExplainPanel(folder);
    // The listener is added to the whole folder, so it sees every tab switch: picking Explain can
    // rerun the query, and picking Query Code is logged.
    folder.addSelectionListener(new TabFolderSelectionListener(this, folder));
    return explainTab;
  }

  /** Explains the find query of the text boxes in the Explain tab. */
  @Override
  protected void executeQuery(final MongoQuery query) {
    // Queries reaching here are treated as find queries (the cast fails for any other kind); the
    // plan is shown in the Explain tab rather than run for results.
    showPlan(new QueryPlan(getConnection(), (FindQuery) query));
  }

  @Override
  public void runQueryPage(final int page, int limit) {
    runQuery(page, limit, true);
  }

  @Override
  public void runQuery(int page, int limit, boolean showMessages) {
    // The Query Code text is rebuilt after every run, from the query boxes as they are at that
    // moment.
    super.runQuery(page, limit, showMessages);
    updateQueryCode();
  }

  @Override
  protected void runFindOne() {
    super.runFindOne();
    updateQueryCode();
  }

  @Override
  protected void applyState(final QueryItem state) {
    clearQueryBuilder();
    super.applyState(state);
  }

  private void clearQueryBuilder() {
    if (queryBuilder != null) {
      queryBuilder.clear();
    }
  }

  /**
   * Changes only the tab's fields and labels; no query is run against the new namespace here.
   */
  public void setNamespace(final String database, final String collection) {
    this.database = database;
    this.collection = collection;
    // The document view reads through this tab (its DocumentsQuerySource), so the fields above
    // already point it at the new collection.
    updateTabText();
    infoBar.setDatabaseName(database);
    infoBar.setCollectionName(collection);
    infoBar.layout(true, true);
    documentView.showCollection(collection);
  }

  @Override
  protected void populateMenu(final Menu menu, final DocsViewState state) {
    // The edit items are hidden when the current result is empty; the Export item is always added
    // but only enabled when the state allows export, and the Import item is added only when import
    // is allowed.
    state.setShowBaseItems(true);

    if (currentResult != null && currentResult.isEmpty()) {
      state.setShowEditItems(false);
    }

    super.populateMenu(menu, state);

    // add export task item
    new MenuItem(menu, SWT.SEPARATOR);

    MenuItem menuItem = new ExtendedMenuItem(menu, SWT.PUSH);
    menuItem.setText("E&xport...");
    menuItem.setImage(menuIcon);
    menuItem.setEnabled(state.isExportAllowed());
    menuItem.addSelectionListener(new ExportSelectionListener(this));

    if (state.isImportAllowed()) {
      menuItem = new ExtendedMenuItem(menu, SWT.PUSH);
      menuItem.setText("&Import...");
      menuItem.setImage(menuIcon);
      menuItem.addSelectionListener(new ImportSelectionListener(this));
    }
  }

  @Override
  public boolean isAggregate() {
    return queryBuilderVisible;
  }

  @Override
  public void updateQueryBuilderLayout() {
    // Each call flips the flag. The first time the builder is shown, openQueryBuilder builds it,
    // and the forced update then copies the current query boxes into it.
    queryBuilderVisible = !queryBuilderVisible;
    if (queryBuilderVisible) {
      openQueryBuilder();
      UsageLogger.INSTANCE.logOpenedVisualQueryBuilder("CollectionTab");
    }

    if (queryBuilder != null) {
      queryBuilder.setVisible(queryBuilderVisible);
      if (queryBuilderVisible) {
        applyPendingUpdate(true);
      }
      queryBuilderSash.layout(true, true);
    }

    // historyItem is redrawn, which repaints the row that holds the history bar.
    historyItem.getParent().redraw();
    super.updateQueryBuilderLayout();
  }

  private void openQueryBuilder() {
    if (queryBuilder != null) {
      return;
    }
    createQueryBuilder();
    // Documents sampled before the builder existed are applied right away, so its field bars are
    // not empty.
    if (pendingDocuments != null) {
      applyDocuments(pendingDocuments);
    }
  }

  @Override
  protected void copyQuery() {
    // While the builder is shown, the copied shell command comes from the builder's filter,
    // projection and sort, plus the tab's skip and limit, not from the text boxes.
    if (!queryBuilderVisible) {
      super.copyQuery();
    } else {
      final String cmd = QueryFormatter.format(
          collection,
          queryBuilder.getFilter(),
          queryBuilder.getProjection(),
          queryBuilder.getSort(),
          getSkip(),
          getLimit());
      ClipboardUtils.copyText(cmd);
    }
  }

  @Override
  public void applyResult(final QueryResult result, final boolean activate) {
    if (isDisposed()) {
      return;
    }
    super.applyResult(result, activate);
    // Only the first non-null result feeds the builder. ResultSampler.sample is given the source
    // documents, true and 100, and its sample is kept in pendingDocuments and applied.
    if (result != null && firstLoadPending) {
      firstLoadPending = false;
      pendingDocuments = ResultSampler.sample(result.getSource().getDocuments(), true, 100);
      applyDocuments(pendingDocuments);
    }
  }

  private void startUpdateTimer() {
    // The first run comes after 500 ms and later runs every 500 ms on the timer thread; the
    // dispose listener cancels the timer with the tab.
    updateTimer.schedule(new VisualQueryUpdateTask(this), 500, 500);
    addDisposeListener(e -> updateTimer.cancel());
  }

  @Override
  protected void onQueryChanged() {
    // Edits made while the builder is hidden or gone are not queued; the forced update that runs
    // when the builder is shown covers them instead.
    if (!queryBuilderVisible || AsyncUtils.isDisposed(queryBuilder)) {
      return;
    }
    synchronized (stateLock) {
      pendingUpdate = true;
    }
  }

  /**
   * Called on the timer thread with force false and on the UI thread with force true. Under
   * stateLock it checks the flag, posts at most one builder update to the UI thread and clears the
   * flag. For example, three edits in one 500 ms window post a single setQuery.
   */
  final void applyPendingUpdate(final boolean force) {
    synchronized (stateLock) {
      if (pendingUpdate || force) {
        if (queryBuilderVisible && !AsyncUtils.isDisposed(queryBuilder)) {
          final Runnable task = () -> {
            try {
              final FindQuery state = buildFindQuery();
              // While setQuery runs, updating is turned off and redraw is suspended, so the
              // builder does not echo the change back into the text boxes. If the text cannot be
              // parsed, QueryParseException is swallowed and the builder keeps its previous state.
              queryBuilder.setUpdating(false);
              queryBuilder.setRedraw(false);
              queryBuilder.setQuery(state);
              queryBuilder.setUpdating(true);
              queryBuilder.setRedraw(true);
            } catch (final QueryParseException ignored) {
            }
          };

          // apply the update on the UI thread
          AsyncUtils.asyncExec(queryBuilder, task);
        }
      }
      // The flag is cleared even when the builder is hidden or disposed, so a stale change is not
      // replayed later.
      pendingUpdate = false;
    }
  }

  @Override
  public Color getColor() {
    // No connection yet (a restored tab before reconnecting) gives null, and the breadcrumb
    // background is then set to null.
    if (getConnection() == null) {
      return null;
    }
    // System collections take their colour from the "$System" group and other collections from
    // "$Collections", looked up per database and collection.
    return getConnection().getColorRegistry().colorOf(getDatabase(),
        Connection.isSystemCollection(getDatabase(), getCollection())
            ? "$System" : "$Collections", getCollection());
  }

  private void updateTabText() {
    if (tabItem.isDisposed()) {
      return;
    }
    final StringBuilder builder = new StringBuilder();
    // With the database shown, the tab reads "db.coll"; otherwise it reads just "coll".
    if (AppSettings.getInstance().isShowDbInTabs()) {
      builder.append(database);
      builder.append('.');
    }
    builder.append(collection);
    tabItem.setText(builder.toString());
  }

  private void updateQueryCode() {
    final QueryPlan plan = buildQueryPlan();
    // The plan is built by buildQueryPlan, so query text that cannot be parsed still yields code
    // for an empty find on the current namespace.
    queryCodeText = ShellFormatter.forLanguage("mongo shell").format(plan);
    queryCodeTab.setPlan(plan);
    queryCodeTab.setEditable(false);
    explainStale = false;

    // If Explain is the tab on view, runFindQuery is called straight away so the panel follows the
    // query that just ran.
    if (resultsFolder.getSelection() != null &&
        resultsFolder.getSelection().getControl() == explainTab) {
      runFindQuery();
    }
  }

  @Override
  protected void showPlan(final QueryPlan plan) {
    explainTab.show(plan, ExplainMode.QUERY_PLANNER);
    resultsFolder.selectControl(explainComposite);
    // The Explain tab is selected right after the plan is shown; explainStale keeps that selection
    // from starting another run through TabFolderSelectionListener.
    explainStale = true;
  }

  @Override
  public void onSelected() {
    super.onSelected();
    // Selection can fire while the tab is being torn down, so the folder and its selected item are
    // both checked before the window's toolbar is touched.
    if (AsyncUtils.isDisposed(resultsFolder)) {
      return;
    }
    final CTabItem selection = resultsFolder.getSelection();
    if (AsyncUtils.isDisposed(selection)) {
      return;
    }
    AppWindow.getInstance().setExtraItemsEnabled(AppWindow.getInstance().findToolbar(getShell()),
        RESULTS_TAB_ID.equals(selection.getData()));
  }

  void loadSampleDocuments() {
    // Asks SampleLoader for 50 documents of the current collection. A null sample is ignored;
    // otherwise it is stored for a builder made later and applied through asyncExec on the
    // builder.
    new SampleLoader().load(getConnection(), getDatabase(), getCollection(), 50,
        (sample, cause) -> {
      if (sample == null) {
        return;
      }
      pendingDocuments = sample;
      asyncExec(queryBuilder, (Runnable) () -> applyDocuments(sample));
    });
  }

  private void applyDocuments(final DocumentSample sample) {
    if (AsyncUtils.isDisposed(queryBuilder)) {
      return;
    }
    // Redraw is off while the sample and the filter, sort and projection bars refresh, and the
    // finally block turns it back on even if a refresh throws.
    queryBuilder.setRedraw(false);
        try {
          queryBuilder.setDocuments(sample);
          queryBuilder.getFilterBar().refresh();
          queryBuilder.getSortBar().refresh();
          queryBuilder.getProjectionBar().refresh();
        } finally {
          queryBuilder.setRedraw(true);
        }
  }

  @Override
  public void focusTopLevel() {
    tabType = FocusTarget.TOP_LEVEL_TAB;
  }

  @Override
  public boolean traversePrevious() {
    if (isDisposed()) {
      return false;
    }

    // False at top level leaves the traversal to the caller. In the results folder the folder
    // pages to its neighbour tab; any other tabType consumes the key with no action.
    if (tabType == FocusTarget.TOP_LEVEL_TAB) {
      return false;
    }

    if (tabType == FocusTarget.RESULTS_TAB) {
      resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
    }

    return true;
  }

  @Override
  public boolean traverseNext() {
    if (isDisposed()) {
      return false;
    }

    if (tabType == FocusTarget.TOP_LEVEL_TAB) {
      return false;
    }

    if (tabType == FocusTarget.RESULTS_TAB) {
      resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
    }

    return true;
  }

  @Override
  protected void saveBuilderState(final StateMemento memento) {
    // Builder state is saved only once a builder exists, so a memento without "queryBuilder"
    // restores with no builder built in the constructor.
    if  (queryBuilder != null) {
      super.saveBuilderState(memento);
      memento.putBuilder(queryBuilder);
    }
  }

  @Override
  protected void savePageSize(final StateMemento memento) {
    // The selected results tab index is saved with the page, and restorePageSize reselects it.
    memento.put("resultsTabFolderIndex", resultsFolder.getSelectionIndex());
    // The connection is saved with the page, so restoreWithConnection can connect again.
    if (getConnection() != null) {
      memento.put(CONNECTION_KEY, getConnection().getConfig().getId().toString());
    }
    super.savePageSize(memento);
  }

  protected void writeWeights(final StateMemento memento) {
    final int[] weights = queryBuilderSash.getWeights();
    // Two weights means the builder pane exists; any other count falls back to a 50/50 split.
    if (weights.length == 2) {
      memento.put(COLL_WEIGHT_KEY, weights[0]);
      memento.put(VIS_QUERY_WEIGHT_KEY, weights[1]);
    } else {
      memento.put(COLL_WEIGHT_KEY, 50);
      memento.put(VIS_QUERY_WEIGHT_KEY, 50);
    }
  }

  @Override
  protected void restorePageSize(final StateMemento memento) {
    super.restorePageSize(memento);
    final int index = (Integer) memento.getValue("resultsTabFolderIndex");
    resultsFolder.setSelection(index);
  }

  protected void readWeights(final StateMemento memento) {
    // A missing or mistyped weight throws inside the block, and the sash then keeps its current
    // weights.
    try {
      final int[] weights = new int[]{
          (int) memento.getValue(COLL_WEIGHT_KEY),
          (int) memento.getValue(VIS_QUERY_WEIGHT_KEY)
      };
      queryBuilderSash.setWeights(weights);
    } catch (final Exception ignored) {
    }
  }
  // ----- parts of the tab that CollectionTab and ViewTab share --------------------------------

  /** The breadcrumb of connection, database and collection above the query. */
  protected DatabaseInfoBar infoBar;
  /** Holds the tab's document buttons, or a view's own tool bar. */
  protected Composite toolbarContainer;
  /** The lock that keeps a collection tab from writing edits; null in view tabs. */
  protected ToolItem readOnlyButton;
  protected final Image menuIcon = IconPaths.getImage(IconNames.Open);
  protected final ValueDisplayMode docsFormat = ValueDisplayMode.COMPACT;

  /** The top row: the breadcrumb bar of the tab. */
  protected void createHistoryBar(final Composite parent, final Optional options) {
    createInfoBar(parent, options);
  }

  protected void createInfoBar(final Composite parent, final Optional options) {
    // The options argument is not passed on; the bar is always made for a collection node with
    // Optional.empty().
    infoBar = DatabaseInfoBar.create(parent, getConnection(), getDatabase(), getCollection(), NodeKind.COLLECTION,
        Optional.empty());
  }

  /** Fills the tab's own tool bar once the results area exists. */
  protected void initContents() {
    toolbarContainer = actionsPanel;
    createToolbarContent();
  }

  /** A collection tab's read-only lock (createContents has added the document buttons). */
  protected void createToolbarContent() {
    // The check item's selection is the read-only state read by isReadOnly; toggling it calls
    // setControlsEnabled(true) so the controls follow the lock.
    readOnlyButton = new ToolItem(getToolBar(), SWT.CHECK);
    readOnlyButton.setImage(IconPaths.getImage(IconNames.LockLocked));
    readOnlyButton.setToolTipText("Read-only: documents cannot be changed in this tab");
    readOnlyButton.addListener(SWT.Selection, e -> setControlsEnabled(true));
  }

  @Override
  protected boolean isReadOnly() {
    // Before the button exists or after it is disposed the tab counts as writable.
    return readOnlyButton != null && !readOnlyButton.isDisposed() && readOnlyButton.getSelection();
  }

  /** Runs the query again; readOnly sets the lock first. */
  protected void loadDocuments(final boolean readOnly, final boolean force) {
    // The lock is set before the refresh so the reload already uses the new read-only state.
    if (readOnlyButton != null) {
      readOnlyButton.setSelection(readOnly);
    }
    requestRefresh(force);
  }

  protected void applyDocsLayout(final DocsViewMode mode) {
    documentView.setViewMode(mode);
  }

  protected void attachDocsView(final Composite results) {
    results.layout(true, true);
  }

  public DocsViewState getDocsState() {
    return documentView.getState();
  }

  /** The query of the boxes, for Query Code and Explain; an unparsable one is left out. */
  protected QueryPlan buildQueryPlan() {
    FindQuery query;
    try {
      // Any exception while parsing the boxes, not only QueryParseException, falls back to a plain
      // find on the current database and collection.
      query = buildFindQuery();
    } catch (final Exception e) {
      query = FindQuery.create(getDatabase(), getCollection());
    }
    return new QueryPlan(getConnection(), query);
  }

  /** Runs the job once the tab's widgets are built and its connection is set. */
  protected void runWhenReady(final Runnable job) {
    runLater(job);
  }

  /**
   * A restored tab connects to the connection it was saved with, off the UI thread; then the
   * callback continues the restore with it.
   */
  protected void restoreWithConnection(final StateMemento memento, final Consumer<Connection> then) {
    final Object id = memento.getValue(CONNECTION_KEY);
    // A memento without a connection id stops here, so the callback never runs and the tab stays
    // without a connection.
    if (id == null) {
      return;
    }
    new NamedThread(() -> {
      // The lookup runs on its own named thread, so the UI is not blocked; setting the connection
      // and updating the breadcrumb are then posted back to the UI thread.
      final Connection conn = appWindow.getApp().getConnection(UUID.fromString((String) id), true);
      asyncExec(this, (Runnable) () -> {
        // If no connection is found, nothing is applied and the callback is skipped.
        if (conn != null) {
          setConnection(conn);
          infoBar.updateConnection(conn);
          infoBar.layout(true, true);
          refreshColor();
          then.accept(conn);
        }
      });
    }, "CollectionTab::restore").start();
  }

  protected void saveQuery(final StateMemento memento) {
    memento.put("queryBase", getQueryBoxText());
  }

  protected void saveProjection(final StateMemento memento) {
    memento.put("projection", getProjection());
  }

  protected void saveSortState(final StateMemento memento) {
    memento.put("sort", getSort());
  }

  protected void saveFilter(final StateMemento memento) {
    // Skip and limit are saved under their own keys; no restore method for them is shown alongside
    // restoreQuery and restoreSortState.
    memento.put("skip", getSkip());
    memento.put("limit", getLimit());
  }

  protected void restoreQuery(final StateMemento memento) {
    setQueryText((String) memento.getValue("queryBase"));
  }

  protected void restoreSortState(final StateMemento memento) {
    setSortText((String) memento.getValue("sort"));
  }

  /** Ends the opening of a new tab. */
  protected void finishOpening() {
    initialize();
  }

  /**
   * A new tab is tracked for saving, then runs its first query and samples documents for the
   * query builder, once built; a restored tab does both after its connection is back.
   */
  @Override
  public void initialize() {
    super.initialize();
    // Both jobs go through runLater, so the first query and the document sampling start after
    // construction has finished.
    runWhenReady(this::onRefresh);
    runWhenReady(this::loadSampleDocuments);
  }

  /** What selecting the tab does before the window updates its toolbar. */
  protected void prepareSelection() {
    super.onSelected();
  }

  /**
   * The JSON editors of this tab with unsaved changes and how many there are; documents are
   * edited in modal dialogs, so none is open when the tab closes.
   */
  protected Pair<JsonEditor, Integer> getUnsavedEditors() {
    // The JSON editors with unsaved changes and their count; here the editor is always null and
    // the count always 0.
    return new Pair<>(null, 0);
  }

  /** Lays the tab out again after the builder or the results changed size. */
  void onLayoutChanged() {
    layout(true, true);
  }

  /** Shows the connection's colour in the breadcrumb when the tab opens and after it changed. */
  public void refreshColor() {
    if (infoBar != null && !infoBar.isDisposed()) {
      // infoBar is null until createInfoBar runs in the constructor, so early calls do nothing.
      infoBar.setBackground(getColor());
    }
  }
}
