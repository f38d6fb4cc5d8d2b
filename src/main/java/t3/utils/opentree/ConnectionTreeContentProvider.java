/*
 * Supplies the children of a JFace tree of open connections. Each connection lists its databases,
 * with its cluster node first when it has one. Each database lists a set of folders, and each
 * folder lists its items. Folder contents load the first time getChildren asks for them. The
 * connection either returns the data at once, or later calls back; the callback rebuilds the
 * folder through AsyncUtils.asyncExec and refreshes it in the viewer. The flag bits and show
 * setters decide which folders a database shows, and take effect the next time its children are
 * fetched. The find and select methods scan only the top-level tree items and compare connections
 * with ==.
 */
package t3.utils.opentree;

import app.utils.connman.Connection;
import t3.utils.connman.version.ServerVersion;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.utils.analytics.UsageLogger;
import t3.utils.opentree.folders.BucketListNode;
import t3.utils.opentree.folders.CollectionListNode;
import t3.utils.opentree.folders.ContainerNode;
import t3.utils.opentree.folders.FunctionListNode;
import t3.utils.opentree.folders.RoleListNode;
import t3.utils.opentree.folders.SystemCollectionListNode;
import t3.utils.opentree.folders.UserListNode;
import t3.utils.opentree.folders.ViewListNode;
import t3.utils.swt.AsyncUtils;

public class ConnectionTreeContentProvider implements ITreeContentProvider {
    /**
     * Bits of viewFlags, combined with |; for example FLAG_VIEWS | FLAG_FUNCTIONS is 0x6, which
     * shows views and functions but gives collections no index children.
     */
    public static final int FLAG_INDEXES = 0x1;
    public static final int FLAG_VIEWS = 0x2;
    public static final int FLAG_FUNCTIONS = 0x4;

    private final TreeViewer viewer;

    /**
     * Only FLAG_FUNCTIONS changes after construction, through setShowFunctions; the other bits
     * stay as passed in.
     */
    private int viewFlags;
    /**
     * The three booleans only add or drop the users, roles and indexes folders under a database;
     * they are separate from the FLAG_INDEXES bit, which gives each collection its own index
     * children.
     */
    private boolean showUsers;
    private boolean showRoles;
    private boolean showIndexes;

    // Qualified name ("database" or "database.item") to re-select once the item list has been loaded
    private String pendingSelection = "";

    // Latest cluster node per connection; the presence of a key means its topology listener is registered
    private final Map<Connection, ClusterNode> clusterNodes = new IdentityHashMap<>();

    /**
     * With no flags set, collections never get index children and the views and functions folders
     * are left out.
     */
    public ConnectionTreeContentProvider(TreeViewer viewer) {
        this(viewer, 0);
    }

    /**
     * Flags are read on every getChildren and hasChildren call, so the constructor only stores
     * them.
     */
    public ConnectionTreeContentProvider(TreeViewer viewer, int flags) {
        this.viewer = viewer;
        this.viewFlags = flags;
    }

    /**
     * Builds the qualified name that a loading folder compares against; ("shop", "orders") gives
     * "shop.orders", while a null or empty collection name leaves just "shop".
     */
    public void setPendingSelection(String databaseName, String collectionName) {
        this.pendingSelection = databaseName;
        if (!Strings.isNullOrEmpty(collectionName)) {
            pendingSelection += "." + collectionName;
        }
    }

    /**
     * Dispatches on the runtime type of the element, and the first matching instanceof branch
     * wins, so an element that matches more than one type is handled by the earliest branch;
     * anything unmatched gets an empty array.
     */
    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof ConnectionNode) {
            ConnectionNode node = (ConnectionNode) parentElement;
            // A copy, so that adding the cluster node does not change the connection node's own
            // database list.
            List list = new ArrayList(node.getDatabases());
            UsageLogger.INSTANCE.logDatabaseCount(node, list.size());
            ClusterNode clusterNode = node.getClusterNode();
            if (clusterNode != null) {
                Connection con = node.getConnection();
                // A topology listener is added once per connection that has a cluster node, and it
                // refreshes the latest cluster node. The refresh is posted through
                // AsyncUtils.asyncExec instead of touching the viewer from the listener.
                boolean firstTime = !clusterNodes.containsKey(con);
                // Stored on every call, not just the first, so the listener registered earlier
                // refreshes the newest cluster node rather than the one that existed when it was
                // added.
                clusterNodes.put(con, clusterNode);
                if (firstTime) {
                    con.addTopologyListener(() ->
                            AsyncUtils.asyncExec(viewer, () ->
                                    viewer.refresh(clusterNodes.get(con), true)));
                }
                // Index 0 puts the cluster entry above all databases.
                list.add(0, clusterNode);
            }
            return list.toArray();
        }
        if (parentElement instanceof DatabaseNode) {
            DatabaseNode node = (DatabaseNode) parentElement;
            List list = new ArrayList();
            // A leaf database gets no folders at all and returns an empty array.
            if (!node.isLeaf()) {
                list.add(node.getCollectionsFolder());
                // The folder order here is the order shown. The views folder needs a server at
                // version 3.4 or later and also the FLAG_VIEWS bit.
                if (node.getConnection().isVersionAtLeast(ServerVersion.Companion.of(3, 4))) {
                    // Example: with flags 0x6, 0x6 & 0x2 is 2, which is > 0, so the views folder
                    // is added; with flags 0x1 the result is 0 and it is skipped.
                    if ((viewFlags & FLAG_VIEWS) > 0) {
                        list.add(node.getViewsFolder());
                    }
                }
                list.add(node.getBucketsFolder());
                list.add(node.getSystemCollectionsFolder());
                if ((viewFlags & FLAG_FUNCTIONS) > 0) {
                    list.add(node.getFunctionsFolder());
                }
                if (showUsers) {
                    list.add(node.getUsersFolder());
                }
                if (showRoles) {
                    list.add(node.getRolesFolder());
                }
                if (showIndexes) {
                    list.add(node.getIndexesFolder());
                }
                // The folders are returned right away, possibly still empty. expandDatabase fills
                // them once the database has loaded, or at once when another view of the
                // connection has loaded it already.
                if (!node.isCollectionsLoaded() || !node.getCollectionsFolder().isLoaded()) {
                    expandDatabase(node);
                }
            }
            return list.toArray();
        }
        // These load-on-demand helpers each return the folder's current items, which may be empty
        // until a load completes and the viewer is refreshed.
        if (parentElement instanceof BucketListNode) {
            return getBucketChildren((BucketListNode) parentElement);
        }
        if (parentElement instanceof SystemCollectionListNode) {
            return getSystemCollectionChildren((SystemCollectionListNode) parentElement);
        }
        if (parentElement instanceof CollectionListNode) {
            return getCollectionChildren((CollectionListNode) parentElement);
        }
        if (parentElement instanceof ViewListNode) {
            return getViewChildren((ViewListNode) parentElement);
        }
        // Collections get index children only when FLAG_INDEXES is set; otherwise they fall
        // through to the empty array.
        if ((viewFlags & FLAG_INDEXES) > 0 && parentElement instanceof CollectionNode) {
            return getIndexChildren((CollectionNode) parentElement);
        }
        if (parentElement instanceof ClusterNode) {
            return ((ClusterNode) parentElement).getServers().toArray();
        }
        if (parentElement instanceof FunctionListNode) {
            return getFunctionChildren((FunctionListNode) parentElement);
        }
        if (parentElement instanceof UserListNode) {
            return getUserChildren((UserListNode) parentElement);
        }
        if (parentElement instanceof RoleListNode) {
            return getRoleChildren((RoleListNode) parentElement);
        }
        return new Object[]{};
    }

    /**
     * Loads only once per folder: after isLoaded turns true, later calls just return the items
     * already held.
     */
    private Object[] getCollectionChildren(CollectionListNode parentElement) {
        Connection connection = parentElement.getConnection();
        if (!parentElement.isLoaded()) {
            Logger.debug("CTCP: Loading collection names for " + parentElement.getDatabaseName());
            // A non-null return is handled as names already at hand, so the folder is rebuilt here
            // and a refresh is posted. A null return leaves the work to the callback, which runs
            // through AsyncUtils.asyncExec with this viewer.
            if (connection.loadCollectionNames(parentElement.getDatabaseName(), false, e ->
                    AsyncUtils.asyncExec(viewer, () -> {
                        parentElement.rebuildChildren();
                        UsageLogger.INSTANCE.logCollectionCount(parentElement.getUsageOwner(), parentElement.getItems().size());
                        CollectionNode nodeToSelect = null;
                        // Matches the pending name against "database.item". For example,
                        // pendingSelection "shop.orders" matches the node named orders in database
                        // shop. It is cleared only on a match, so it stays available for another
                        // folder or a later load.
                        if (!pendingSelection.isEmpty()) {
                            for (CollectionNode node : parentElement.getItems()) {
                                String name = parentElement.getDatabaseName() + "." + node.getName();
                                if (pendingSelection.equals(name)) {
                                    Logger.debug("re-selecting previously selected item");
                                    pendingSelection = "";
                                    nodeToSelect = node;
                                    break;
                                }
                            }
                        }
                        // The refresh comes before setSelection so that the tree item for the
                        // chosen node exists when it is selected.
                        viewer.refresh(parentElement, true);
                        if (nodeToSelect == null) {
                            return;
                        }
                        viewer.setSelection(new StructuredSelection(nodeToSelect));
                    }), true) != null) {
                parentElement.rebuildChildren();
                refreshNode(parentElement);
            }
        }
        return parentElement.getItems().toArray();
    }

    /**
     * Posting the refresh through AsyncUtils.asyncExec lets it be called from load callbacks; the
     * true argument also refreshes labels of the node's subtree.
     */
    private void refreshNode(Object node) {
        AsyncUtils.asyncExec(viewer, () -> viewer.refresh(node, true));
    }

    /**
     * Same flow as getCollectionChildren, but for views through loadViewNames; counts are logged
     * with the same collection-count call.
     */
    private Object[] getViewChildren(ViewListNode parentElement) {
        Connection connection = parentElement.getConnection();
        if (!parentElement.isLoaded()) {
            Logger.debug("CTCP: Loading view names for " + parentElement.getDatabaseName());
            if (connection.loadViewNames(parentElement.getDatabaseName(), e -> AsyncUtils.asyncExec(viewer, () -> {
                parentElement.rebuildChildren();
                UsageLogger.INSTANCE.logCollectionCount(parentElement.getUsageOwner(), parentElement.getItems().size());
                ViewNode nodeToSelect = null;
                if (!pendingSelection.isEmpty()) {
                    for (ViewNode node : parentElement.getItems()) {
                        String name = parentElement.getDatabaseName() + "." + node.getName();
                        if (pendingSelection.equals(name)) {
                            Logger.debug("re-selecting previously selected item");
                            pendingSelection = "";
                            nodeToSelect = node;
                            break;
                        }
                    }
                }
                viewer.refresh(parentElement, true);
                if (nodeToSelect == null) {
                    return;
                }
                viewer.setSelection(new StructuredSelection(nodeToSelect));
            })) != null) {
                parentElement.rebuildChildren();
                refreshNode(parentElement);
            }
        }
        return parentElement.getItems().toArray();
    }

    /**
     * Same load, match and refresh flow as getCollectionChildren, with system collection names as
     * the items.
     */
    private Object[] getSystemCollectionChildren(SystemCollectionListNode parentElement) {
        Connection connection = parentElement.getConnection();
        if (!parentElement.isLoaded()) {
            Logger.debug("CTCP: Loading system collection names for " + parentElement.getDatabaseName());
            if (connection.loadSystemCollectionNames(parentElement.getDatabaseName(), e ->
                    AsyncUtils.asyncExec(viewer, () -> {
                        parentElement.rebuildChildren();
                        UsageLogger.INSTANCE.logCollectionCount(parentElement.getUsageOwner(), parentElement.getItems().size());
                        CollectionNode nodeToSelect = null;
                        if (!pendingSelection.isEmpty()) {
                            for (CollectionNode node : parentElement.getItems()) {
                                String name = parentElement.getDatabaseName() + "." + node.getName();
                                if (pendingSelection.equals(name)) {
                                    Logger.debug("re-selecting previously selected item");
                                    pendingSelection = "";
                                    nodeToSelect = node;
                                    break;
                                }
                            }
                        }
                        viewer.refresh(parentElement, true);
                        if (nodeToSelect != null) {
                            viewer.setSelection(new StructuredSelection(nodeToSelect));
                        }
                    }), true) != null) {
                parentElement.rebuildChildren();
                refreshNode(parentElement);
            }
        }
        return parentElement.getItems().toArray();
    }

    /**
     * Same flow for GridFS buckets, matching the pending name against bucket names.
     */
    private Object[] getBucketChildren(BucketListNode parentElement) {
        Connection connection = parentElement.getConnection();
        if (!parentElement.isLoaded()) {
            Logger.debug("CTCP: Loading bucket names for " + parentElement.getDatabaseName());
            if (connection.loadBucketNames(parentElement.getDatabaseName(), e ->
                    AsyncUtils.asyncExec(viewer, () -> {
                        parentElement.rebuildChildren();
                        UsageLogger.INSTANCE.logCollectionCount(parentElement.getUsageOwner(), parentElement.getItems().size());
                        GridFsBucketNode nodeToSelect = null;
                        if (!pendingSelection.isEmpty()) {
                            for (GridFsBucketNode node : parentElement.getItems()) {
                                String name = parentElement.getDatabaseName() + "." + node.getName();
                                if (pendingSelection.equals(name)) {
                                    Logger.debug("re-selecting previously selected item");
                                    pendingSelection = "";
                                    nodeToSelect = node;
                                    break;
                                }
                            }
                        }
                        viewer.refresh(parentElement, true);
                        if (nodeToSelect != null) {
                            viewer.setSelection(new StructuredSelection(nodeToSelect));
                        }
                    })) != null) {
                parentElement.rebuildChildren();
                refreshNode(parentElement);
            }
        }
        return parentElement.getItems().toArray();
    }

    /**
     * Two paths lead to the same folders. When loadDatabase returns non-null, the folders are
     * filled here and only the expansion is posted. Otherwise the callback fills them later and
     * refreshes the collections, views, system collections and buckets folders. In both paths
     * loadFolders gets refreshNode so that folders can post their own refreshes.
     */
    private void expandDatabase(DatabaseNode parentElement) {
        if (parentElement.getConnection().loadDatabase(parentElement.getName(), false, e ->
                AsyncUtils.asyncExec(viewer, () -> {
                    parentElement.loadFolders(this::refreshNode);
                    // Drawing is turned off around the batch of refreshes, and turned back on in
                    // finally so that an exception in a refresh cannot leave the tree undrawn.
                    viewer.getTree().setRedraw(false);
                    try {
                        viewer.refresh(parentElement.getCollectionsFolder(), true);
                        viewer.refresh(parentElement.getViewsFolder(), true);
                        viewer.refresh(parentElement.getSystemCollectionsFolder(), true);
                        viewer.refresh(parentElement.getBucketsFolder(), true);
                        // The collections folder is opened on its own once the database has
                        // loaded; the other folders stay as they were.
                        viewer.setExpandedState(parentElement.getCollectionsFolder(), true);
                    } finally {
                        viewer.getTree().setRedraw(true);
                    }
                })) != null) {
            parentElement.loadFolders(this::refreshNode);
            AsyncUtils.asyncExec(viewer, () -> {
                viewer.getTree().setRedraw(false);
                try {
                    viewer.setExpandedState(parentElement.getCollectionsFolder(), true);
                } finally {
                    viewer.getTree().setRedraw(true);
                }
            });
        }
    }

    /**
     * Both the immediate result and the callback clear the collection before adding one IndexNode
     * per name, so a reload does not add duplicates. A null name list leaves the collection empty.
     * Protected, unlike the other loaders, so a subclass can replace how index children are
     * obtained.
     */
    protected Object[] getIndexChildren(CollectionNode parentElement) {
        Connection connection = parentElement.getConnection();
        if (!parentElement.isIndexesLoaded()) {
            Logger.debug("Loading index names");
            List<String> list = connection.loadIndexNames(
                parentElement.getDatabaseName(),
                parentElement.getName(),
                parentElement.getCollectionKind(),
                e -> AsyncUtils.asyncExec(viewer, () -> {
                    parentElement.clear();
                    List<String> names = connection.getIndexNames(parentElement.getDatabaseName(), parentElement.getName(), parentElement.getCollectionKind());
                    if (names != null) {
                        for (String str : names) {
                            new IndexNode(str, parentElement);
                        }
                    }
                    viewer.refresh(parentElement, true);
                }));
            if (list != null) {
                parentElement.clear();
                for (String str : list) {
                    new IndexNode(str, parentElement);
                }
            }
        }
        return parentElement.getIndexes().toArray();
    }

    private Object[] getFunctionChildren(FunctionListNode parentElement) {
        // Functions, users and roles folders load themselves; the node is handed refreshNode to
        // post a viewer refresh when its items arrive.
        if (!parentElement.isLoaded()) {
            Logger.debug("Loading function names for database: " + parentElement.getDatabaseName());
            parentElement.load(this::refreshNode);
        }
        return parentElement.getItems().toArray();
    }

    private Object[] getUserChildren(UserListNode parentElement) {
        if (!parentElement.isLoaded()) {
            Logger.debug("Loading user names for database: " + parentElement.getDatabaseName());
            parentElement.load(this::refreshNode);
        }
        return parentElement.getItems().toArray();
    }

    private Object[] getRoleChildren(RoleListNode parentElement) {
        if (!parentElement.isLoaded()) {
            Logger.debug("Loading role names for database: " + parentElement.getDatabaseName());
            parentElement.load(this::refreshNode);
        }
        return parentElement.getItems().toArray();
    }

    @Override
    public Object getParent(Object element) {
        // Only DataContext nodes know their parent; returning null for anything else means the
        // viewer cannot reveal such an element by walking up the tree.
        if (element instanceof DataContext) {
            return ((DataContext) element).getParentNode();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Used by the viewer to decide whether to draw an expander without fetching children; it
        // triggers no loading.
        if (element instanceof ConnectionNode) {
            ConnectionNode node = (ConnectionNode) element;
            return !node.getDatabases().isEmpty();
        }
        if (element instanceof DatabaseNode) {
            DatabaseNode node = (DatabaseNode) element;
            return !node.isLeaf();
        }
        if (element instanceof ContainerNode) {
            ContainerNode node = (ContainerNode) element;
            return !node.getItems().isEmpty();
        }
        // An unloaded collection reports children so the expander shows and expanding it triggers
        // the index load; once loaded with zero indexes it reports none.
        if ((viewFlags & FLAG_INDEXES) > 0 && element instanceof CollectionNode) {
            CollectionNode node = (CollectionNode) element;
            return !node.isIndexesLoaded() || !node.getIndexes().isEmpty();
        }
        // Cluster nodes always show an expander, even with no servers.
        if (element instanceof ClusterNode) {
            return true;
        }
        return false;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer input is expected to be a List of top-level nodes; any other input gives an
        // empty tree.
        if (inputElement instanceof List) {
            try {
                return ((List) inputElement).toArray();
            } catch (ClassCastException e) {
                return new Object[]{};
            }
        }
        return new Object[]{};
    }

    @Override
    public void dispose() {

    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

    /**
     * Only searches databases already held by a top-level connection node, matched by == on the
     * connection. The inner break leaves just the database loop, so the scan goes on through the
     * remaining top-level items. Does nothing when no database matches.
     */
    public void selectDatabase(Connection connection, String databaseName) {
        DatabaseNode nodeToSelect = null;
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                if (((ConnectionNode) item.getData()).getConnection() == connection) {
                    for (DatabaseNode dn : (List<DatabaseNode>) ((ConnectionNode) item.getData()).getDatabases()) {
                        if (dn.getName().equals(databaseName)) {
                            nodeToSelect = dn;
                            break;
                        }
                    }
                }
            }
        }
        if (nodeToSelect != null) {
            viewer.setSelection(new StructuredSelection(nodeToSelect), true);
        }
    }

    /**
     * Expands the database first so its folders have tree items, then rebuilds and refreshes any
     * folder not yet loaded, synchronously. After that it searches collections, then system
     * collections, then views. The labelled break stops every loop at the first match, so a name
     * present in several folders selects the collection. The matching folder is expanded before
     * the selection so the item is visible.
     */
    public void selectItem(Connection connection, String databaseName, String itemName) {
        SelectableNode nodeToSelect = null;
        search:
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                if (((ConnectionNode) item.getData()).getConnection() == connection) {
                    for (DatabaseNode dn : (List<DatabaseNode>) ((ConnectionNode) item.getData()).getDatabases()) {
                        if (dn.getName().equals(databaseName)) {
                            viewer.setExpandedState(dn, true);
                            if (!dn.isCollectionsLoaded()) {
                                dn.getCollectionsFolder().rebuildChildren();
                                viewer.refresh(dn.getCollectionsFolder(), true);
                            }
                            if (!dn.isSystemCollectionsLoaded()) {
                                dn.getSystemCollectionsFolder().rebuildChildren();
                                viewer.refresh(dn.getSystemCollectionsFolder(), true);
                            }
                            if (!dn.isViewsLoaded()) {
                                dn.getViewsFolder().rebuildChildren();
                                viewer.refresh(dn.getViewsFolder(), true);
                            }
                            for (CollectionNode collection : dn.getCollections()) {
                                if (collection.getName().equals(itemName)) {
                                    viewer.setExpandedState(dn.getCollectionsFolder(), true);
                                    nodeToSelect = collection;
                                    break search;
                                }
                            }
                            for (SystemCollectionNode collection : dn.getSystemCollections()) {
                                if (collection.getName().equals(itemName)) {
                                    viewer.setExpandedState(dn.getSystemCollectionsFolder(), true);
                                    nodeToSelect = collection;
                                    break search;
                                }
                            }
                            for (ViewNode view : dn.getViews()) {
                                if (view.getName().equals(itemName)) {
                                    viewer.setExpandedState(dn.getViewsFolder(), true);
                                    nodeToSelect = view;
                                    break search;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (nodeToSelect != null) {
            viewer.setSelection(new StructuredSelection(nodeToSelect), true);
        }
    }

    /**
     * Returns the first top-level connection node whose connection is the same object, or null
     * when there is none.
     */
    public ConnectionNode findConnectionNode(Connection connection) {
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                ConnectionNode node = (ConnectionNode) item.getData();
                if (node.getConnection() == connection) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns null both when the connection has no node and when it has no database of that name.
     */
    public DatabaseNode findDatabaseNode(Connection connection, String databaseName) {
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getData() instanceof ConnectionNode) {
                ConnectionNode node = (ConnectionNode) item.getData();
                if (node.getConnection() == connection) {
                    for (DatabaseNode database : (List<DatabaseNode>) node.getDatabases()) {
                        if (database.getName().equals(databaseName)) {
                            return database;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setShowUsers(boolean showUsers) {
        this.showUsers = showUsers;
    }

    public void setShowFunctions(boolean showFunctions) {
        // Sets or clears only the FLAG_FUNCTIONS bit; for example 0x7 becomes 0x3 when set to
        // false, and 0x1 becomes 0x5 when set to true.
        viewFlags = showFunctions ? viewFlags | FLAG_FUNCTIONS : viewFlags & ~FLAG_FUNCTIONS;
    }

    public void setShowRoles(boolean showRoles) {
        this.showRoles = showRoles;
    }

    public void setShowIndexes(boolean showIndexes) {
        this.showIndexes = showIndexes;
    }
}
