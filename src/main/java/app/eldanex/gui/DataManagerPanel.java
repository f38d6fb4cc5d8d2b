/*
 * Declares what a data-manager panel offers on top of DocumentsPanel: opening, finding and closing
 * connections, changing tree nodes and collections, running queries, and placing result rows and
 * values into result tabs. Every method is abstract, and several parameters and returns are raw
 * types (List, Function, Consumer, Optional, ListenableFuture), so no element types are fixed
 * here.
 */
package app.eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import t3.eldanex.gui.collection.CollectionSettings;
import mongo.utils.ValueNode;
import t3.utils.help.UiAction;
import t3.utils.indexes.IndexCollationReader;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionCallback;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionRestrictions;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.document.DocumentValue;
import t3.utils.document.ParsedDocument;
import t3.utils.errors.DocumentException;
import t3.utils.history.History;
import t3.utils.panels.DocumentsPanel;
import t3.utils.render.Renderer;
import t3.eldanex.gui.aggregation.AggregationBuilder;
import t3.utils.results.ResultTab;
import t3.utils.results.ResultTree;
import t3.utils.settings.Settings;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.DatabaseNode;
import t3.utils.tree.NodeUpdate;
import t3.utils.tree.TreeNode;

public interface DataManagerPanel extends DocumentsPanel {

  /**
   * One connection lookup among several: by selection, by UUID, or by ConnectionConfig.
   */
  public Connection getSelectedConnection(boolean paramBoolean);

  public Connection openConnection(UUID paramUUID, boolean paramBoolean);

  /**
   * Takes the same parameters as openConnection but returns a Guava ListenableFuture, so callers
   * can register listeners instead of blocking.
   */
  public ListenableFuture openConnectionAsync(UUID paramUUID, boolean paramBoolean);

  public Connection getConnection(UUID paramUUID);

  public Connection getConnectionFor(ConnectionConfig paramConnectionConfig);

  /**
   * Disconnects by UUID or, in the next method, by config; both return a ListenableFuture rather
   * than waiting.
   */
  public ListenableFuture disconnectAsync(UUID paramUUID);

  public ListenableFuture disconnectAsyncFor(ConnectionConfig paramConnectionConfig);

  /**
   * Takes the config, a callback, the tree entry and a listener together, so the caller supplies
   * the reporting hooks for a single connect.
   */
  public void connectNode(ConnectionConfig paramConnectionConfig,
      ConnectionCallback paramConnectionCallback, ConnectionEntry paramConnectionEntry,
      ConnectionListener paramConnectionListener);

  public void selectConnection(Connection paramConnection);

  public void setConnectionAttribute(Connection paramConnection, Object paramObject);

  public void refreshView();

  /**
   * These three take a raw List of items to add, remove or update in one call.
   */
  public void addItems(List paramList);

  public void removeItems(List paramList);

  public void updateItems(List paramList);

  public void applyChange(CollectionNode paramCollectionNode);

  public void handleUpdate(NodeUpdate paramNodeUpdate);

  /**
   * The two long parameters and the trailing String, CollectionSettings and raw Optional have no
   * names here; implementations define their meaning.
   */
  public void createCollection(DatabaseNode paramDatabaseNode, String paramString,
      boolean paramBoolean, long paramLong1, long paramLong2, String paramString1,
      CollectionSettings paramCollectionSettings, Optional paramOptional);

  public void deleteCollection(DatabaseNode paramDatabaseNode);

  public void display(TreeNode paramTreeNode);

  public void removeConnections(List paramList);

  public void closeConnections(List paramList);

  /**
   * Takes a Function and a Consumer as hooks; which receives results and which receives errors is
   * up to the implementation.
   */
  public void runQuery(Connection paramConnection, String paramString1, String paramString2,
      IndexCollationReader paramIndexStatsReader, boolean paramBoolean, String paramString3,
      Function paramFunction, Consumer paramConsumer);

  public void executeQuery(Connection paramConnection, String paramString1, String paramString2,
      String paramString3, Function paramFunction);

  public void fetchData(Connection paramConnection, String paramString1, String paramString2,
      Function paramFunction);

  public void applyFilter(Connection paramConnection, String paramString1, String paramString2,
      CollectionSettings paramCollectionSettings, Consumer paramConsumer);

  /**
   * Redeclared from DocumentsPanel, keeping the checked DocumentException in the signature.
   */
  @Override
  public ParsedDocument parseDocument(String paramString) throws DocumentException;

  public Renderer getRenderer();

  public Settings getSettings();

  public History getHistory();

  public ValueNode buildNode(final DocumentValue paramDocumentValue);

  /**
   * The four insert and replace variants differ only by a boolean flag in the Flagged forms; each
   * returns a boolean result and takes an offset, a limit, an aggregation pipeline and an int of
   * flags.
   */
  public boolean insertRowFlagged(Connection connection, String database, String collection,
      ResultTab tab, String title, boolean autoEdit, int offset, int limit,
      AggregationBuilder pipeline, int flags);

  public boolean insertRowChecked(Connection connection, String database, String collection,
      ResultTab tab, String title, int offset, int limit, AggregationBuilder pipeline,
      int flags);

  public boolean replaceRowChecked(Connection connection, String database, String collection,
      ResultTab tab, String title, int offset, int limit, AggregationBuilder pipeline,
      int flags);

  public boolean replaceRowFlagged(Connection connection, String database, String collection,
      ResultTab tab, String title, boolean force, int offset, int limit,
      AggregationBuilder pipeline, int flags);

  /**
   * The addRows family places a raw List of results into a ResultTab for a given connection,
   * database and collection.
   */
  public void addRows(Connection connection, String database, String collection, ResultTab tab,
      List result, String pathHint);

  public void addRowsTo(Connection connection, String database, String collection, ResultTab tab,
      List pagingData);

  public void addRowsFiltered(Connection connection, String database, String collection,
      ResultTab tab, List pagingData, boolean keepSelection, boolean preserveScroll);

  /**
   * Works on one ResultTree in the tab, with setValueWithLabel and removeValue also taking a
   * label.
   */
  public void setValue(Connection connection, String database, String collection, ResultTab tab,
      ResultTree directTree);

  public void setValueWithLabel(Connection connection, String database, String collection,
      ResultTab tab, ResultTree directTree, String label);

  public void setSelection(ResultTab tab);

  public boolean removeValue(Connection connection, String database, String collection,
      ResultTab tab, ResultTree directTree, String label);

  public void clearSelection();

  public Collection getSelectedItems();

  /**
   * Returns ConnectionRestrictions, not a status enum, despite the method name.
   */
  public ConnectionRestrictions getConnectionStatus();

  /**
   * canHandle answers yes or no for one UiAction, while findMatches returns a raw List for it.
   */
  public boolean canHandle(UiAction actionId);

  public List findMatches(UiAction actionId);
}
