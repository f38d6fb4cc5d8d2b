/*
 * A concrete collection tab, made either new through create or from a CollectionTabMemento. Both
 * paths register it with the tree view for rename events and unregister it on dispose. A new tab
 * loads its default query and is then initialized. A restored tab reads its saved state, turns off
 * first-result sampling, and refreshes only after restoreWithConnection has found the saved
 * connection. Before a query runs, a bare id typed into the box is turned into an _id filter.
 * createState writes the memento that the second constructor reads back.
 */
package app.eldanex.gui;


import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.types.ObjectId;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.AsyncUtils;
import t3.eldanex.gui.closing.CloseHandler;
import t3.eldanex.gui.history.QueryItem;
import mongo.utils.PluralText;
import mongo.utils.RenameListener;
import t3.eldanex.gui.history.TabKind;
import mongo.utils.TabTitles;
import app.utils.connman.Connection;
import t3.utils.gui.ClosableTab;
import t3.utils.gui.dialogs.MessageDialog;
import t3.utils.json.JsonEditor;
import t3.utils.state.StateBag;
import t3.utils.state.StateMemento;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.DatabaseNode;
import t3.utils.ui.tabs.TabItemHost;

public final class CollectionTab extends BaseCollectionTab
    implements CloseHandler, RenameListener, ClosableTab {

  private static final String TYPE_NAME = "CollectionTab";

  public static CollectionTab create(final Composite composite, final AppWindow appWindow, final Connection connection,
                                     final TabItemHost tabItem, final String database, final String collection) {
    // initialize is called after the constructor has returned, so the first query and the sampling
    // start on a fully built tab.
    final CollectionTab tab = new CollectionTab(composite, appWindow, connection, tabItem, database, collection);
    tab.initialize();
    return tab;
  }

  private CollectionTab(final Composite composite, final AppWindow appWindow, final Connection connection,
                        final TabItemHost tabItem, final String database, final String collection) {
    super(composite, appWindow, connection, tabItem, database, collection);
    AppWindow.getInstance().getTreeView().register(this);
    addDisposeListener(e -> AppWindow.getInstance().getTreeView().unregister(this));
    registerTab();
    loadDefaultQuery();
  }

  CollectionTab(final CollectionTabMemento memento, final StateBag bag) {
    super((Composite) bag.get("parent"), (AppWindow) bag.get("appWindow"),
        null, (TabItemHost) bag.get("tabItem"),
        (String) memento.getValue("query.database"),
        (String) memento.getValue("query.collection"));
    AppWindow.getInstance().getTreeView().register(this);
    addDisposeListener(e -> AppWindow.getInstance().getTreeView().unregister(this));
    registerTab();
    // A restored tab gets its builder sample from loadSampleDocuments once it reconnects, not from
    // its first result.
    firstLoadPending = false;
    // Restores run in a set order: builder state, query state, page size (which needs
    // readOnlyButton, already made by the base constructor), then sash weights.
    restoreBuilderState(memento);
    restoreState(memento);
    restorePageSize(memento);
    readWeights(memento);
    restoreWithConnection(memento, conn -> {
      getParent().redraw();
      runWhenReady(this::onRefresh);
      runWhenReady(this::loadSampleDocuments);
    });
  }

  private void registerTab() {
    if (AsyncUtils.isDisposed(tabItem)) {
      return;
    }
    TabTitles.apply(tabItem, TabKind.COLLECTION, database, collection);
  }

  @Override
  protected void applyState(QueryItem state) {
    if (!AsyncUtils.isDisposed(queryBuilder)) {
      queryBuilder.clear();
    }
    super.applyState(state);
  }

  @Override
  protected void onRefresh() {
    // Refreshes with the lock's current state and force set to true.
    loadDocuments(readOnlyButton.getSelection(), true);
  }

  @Override
  public void runQuery(final int skip, final int limit, final boolean isNewQuery) {
    // a bare id typed into the query box becomes an _id filter
    String text = getQueryBoxText().trim();
    boolean quoted = false;
    // Quotes are stripped only when the trimmed text is longer than 2 characters, so "" stays as
    // typed.
    if (text.length() > 2 && text.startsWith("\"") && text.endsWith("\"")) {
      quoted = true;
      text = text.substring(1, text.length() - 1);
    } else if (text.length() > 2 && text.startsWith("'") && text.endsWith("'")) {
      quoted = true;
      text = text.substring(1, text.length() - 1);
    }

    // StringUtils.isNumeric accepts only digits, so 42 becomes { "_id": 42 } while -5 or 1.5 are
    // left alone. Typed with quotes, "42" skips this branch and, as neither an ObjectId nor a
    // UUID, becomes { "_id": "42" }.
    if (!quoted && StringUtils.isNumeric(text)) {
      setQueryText("{ \"_id\": " + text + " }");
    } else if (ObjectId.isValid(text)) {
      setQueryText("{ \"_id\": ObjectId(\"" + text + "\") }");
    } else if (PluralText.isUuid(text)) {
      setQueryText("{ \"_id\": UUID(\"" + text + "\") }");
    } else if (quoted) {
      setQueryText("{ \"_id\": \"" + text + "\" }");
    }

    super.runQuery(skip, limit, isNewQuery);
  }

  @Override
  public boolean confirmClose() {
    final Pair<JsonEditor, Integer> pair = getUnsavedEditors();
    final JsonEditor editor = pair.getFirst();
    final int count = pair.getSecond();
    if (editor != null) {
      editor.activate();
      // Wording follows the count: one unsaved editor gives "1 JSON editor has unsaved changes.";
      // more give the plural text and a "Discard All" button.
      final String s1 = count == 1 ? "editor has" : "editors have";
      final String s2 = count == 1 ? "Discard Unsaved Changes" : "Discard All Unsaved Changes";
      final String msg = count + " JSON " + s1 + " unsaved changes.";
      final int response = MessageDialog.open(editor.getShell(), "JSON", msg, 3,
          new String[] { s2, "Cancel Closing" }, 0);
      // Button 0 is the discard choice, so only that button lets the tab close.
      return response == 0;
    }

    return true;
  }

  @Override
  public boolean canClose(final boolean isLastTab) {
    // The last tab asks too, so that unsaved JSON edits are not lost.
    return confirmClose();
  }

  @Override
  public void onCollectionRenamed(final Connection connection, final DatabaseNode database,
                                  final CollectionNode collection, final String newName) {
    if (tabItem.isDisposed()) {
      return;
    }
    // Rename events with missing parts are ignored, and so are all events while a restored tab
    // has no connection yet. The tab is renamed only when the connection id, database and old
    // collection name all match.
    if (connection == null || database == null || collection == null || getConnection() == null) {
      return;
    }
    if (getConnection().getId().equals(connection.getId()) &&
        getDatabase().equals(database.getName()) &&
        getCollection().equals(collection.getName())) {
      // The tab text, the title, then the namespace fields and breadcrumb are updated to the new
      // name; the document view is pointed at the new collection through setNamespace.
      tabItem.setText(newName);
      TabTitles.apply(tabItem, TabKind.COLLECTION, database.getName(), newName);
      setNamespace(database.getName(), newName);
    }
  }

  public CollectionTabMemento createState() {
    // The database and collection are written under "query.database" and "query.collection", the
    // keys the memento constructor reads before anything else is restored.
    final CollectionTabMemento memento = new CollectionTabMemento();
    saveQuery(memento);
    saveProjection(memento);
    saveBuilderState(memento);
    saveState(memento);
    savePageSize(memento);
    writeWeights(memento);
    memento.put("query.database", getDatabase());
    memento.put("query.collection", getCollection());
    return memento;
  }

  @Override
  protected void savePageSize(final StateMemento memento) {
    // The lock is written before the base page data, and restorePageSize reads it back only from
    // mementos of version 2 or later.
    memento.put("readOnlyLock", readOnlyButton.getSelection());
    super.savePageSize(memento);
  }

  @Override
  protected void restorePageSize(final StateMemento memento) {
    super.restorePageSize(memento);
    // Mementos stored before version 2 have no "readOnlyLock" key, so the lock keeps its default.
    if (memento.getStoredVersion() >= 2) {
      readOnlyButton.setSelection((Boolean) memento.getValue("readOnlyLock"));
    }
  }

  @Override
  public StateMemento getState() {
    return createState();
  }
}
