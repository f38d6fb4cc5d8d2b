/*
 * Represents one database under a connection node and owns its eight folder nodes, each made once
 * with this node as parent. The load checks ask the connection whether its listing of this
 * database is loaded, while isChildrenLoaded and isFoldersLoaded ask the folders themselves.
 * loadFolders rebuilds the four folders that the listing feeds and passes each to a refresher. The
 * functions, users, roles and indexes folders are not touched by it.
 */
package t3.utils.opentree;

import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.swt.graphics.Color;

import t3.utils.opentree.folders.BucketListNode;
import t3.utils.opentree.folders.CollectionListNode;
import t3.utils.opentree.folders.ContainerNode;
import t3.utils.opentree.folders.FunctionListNode;
import t3.utils.opentree.folders.IndexListNode;
import t3.utils.opentree.folders.RoleListNode;
import t3.utils.opentree.folders.SystemCollectionListNode;
import t3.utils.opentree.folders.UserListNode;
import t3.utils.opentree.folders.ViewListNode;

/**
 * A database of an open connection, with one folder per kind of content. The folders are filled
 * from the connection's listing of the database, which is loaded on first expansion.
 */
public class DatabaseNode extends DatabaseBoundNode {

    private final ConnectionNode connectionNode;
    /**
     * Folders are built with the node, so a reload refills these same objects and does not replace
     * them.
     */
    private final CollectionListNode collections = new CollectionListNode(this);
    private final ViewListNode views = new ViewListNode(this);
    private final BucketListNode buckets = new BucketListNode(this);
    private final SystemCollectionListNode systemCollections = new SystemCollectionListNode(this);
    private final FunctionListNode functions = new FunctionListNode(this);
    private final UserListNode users = new UserListNode(this);
    private final RoleListNode roles = new RoleListNode(this);
    private final IndexListNode indexes = new IndexListNode(this);

    public DatabaseNode(ConnectionNode connectionNode, String name) {
        this.connectionNode = connectionNode;
        this.name = name;
    }

    @Override
    public DataContext getParentNode() {
        return connectionNode;
    }

    /** A database node is its own database. */
    @Override
    public DatabaseNode getDatabase() {
        return this;
    }

    public ConnectionNode getConnectionNode() {
        return connectionNode;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The server text of the connection, for messages. */
    public String getAddress() {
        return getConnection().getConfig().getServerText(false);
    }

    /** "$external" holds no collections, so it has no folders. */
    public boolean isLeaf() {
        return "$external".equals(name);
    }

    public boolean isCollectionsLoaded() {
        return getConnection().isDatabaseLoaded(name);
    }

    /**
     * isSystemCollectionsLoaded, isViewsLoaded and isLoaded all give the same answer as
     * isCollectionsLoaded, because one connection check on the database name covers them all.
     */
    public boolean isSystemCollectionsLoaded() {
        return isCollectionsLoaded();
    }

    public boolean isViewsLoaded() {
        return isCollectionsLoaded();
    }

    public boolean isLoaded() {
        return isCollectionsLoaded();
    }

    public boolean isChildrenLoaded() {
        // This asks the collections folder and not the connection, so it can differ from
        // isCollectionsLoaded.
        return collections.isLoaded();
    }

    public boolean isFoldersLoaded() {
        // All four folders that loadFolders rebuilds must be loaded; the other four folders don't
        // count.
        return collections.isLoaded() && views.isLoaded() && systemCollections.isLoaded() && buckets.isLoaded();
    }

    /** True while the database's listing is being read. */
    public boolean hasPendingOperations() {
        return getConnection().isLoading(name);
    }

    /** Fills the folders from the loaded listing and hands each to the refresher. */
    public void loadFolders(Consumer refresher) {
        // The array fixes the refresh order: collections, views, system collections, buckets. Each
        // folder is rebuilt before it is handed on, so the refresher sees its new children.
        for (ContainerNode folder : new ContainerNode[] {collections, views, systemCollections, buckets}) {
            folder.rebuildChildren();
            refresher.accept(folder);
        }
    }

    public CollectionListNode getCollectionsFolder() {
        return collections;
    }

    public ViewListNode getViewsFolder() {
        return views;
    }

    public BucketListNode getBucketsFolder() {
        return buckets;
    }

    public SystemCollectionListNode getSystemCollectionsFolder() {
        return systemCollections;
    }

    public FunctionListNode getFunctionsFolder() {
        return functions;
    }

    public UserListNode getUsersFolder() {
        return users;
    }

    public RoleListNode getRolesFolder() {
        return roles;
    }

    public IndexListNode getIndexesFolder() {
        return indexes;
    }

    public List<CollectionNode> getCollections() {
        return collections.getItems();
    }

    public List<SystemCollectionNode> getSystemCollections() {
        return systemCollections.getItems();
    }

    public List<ViewNode> getViews() {
        return views.getItems();
    }

    @Override
    public boolean hasStats() {
        // This uses the same test as isLeaf: "$external" gets no stats, and every other database
        // runs dbStats.
        return !isLeaf();
    }

    @Override
    protected Document statsCommand() {
        // The 1 is the value that dbStats is usually given as its argument.
        return new Document("dbStats", 1);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        // A null group and null collection name store the colour for the whole database in the
        // connection's colour registry, besides setting the node's own colour.
        getConnection().getColorRegistry().setColor(name, null, null, color);
    }
}
