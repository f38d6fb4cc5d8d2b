/*
 * Maps a tree node to an export source by testing its class in a fixed order, and also offers
 * small class tests on nodes. Connection and cluster nodes give a whole-server source, and
 * database nodes give a database source. Nodes bound to a database give a folder, bucket or
 * single-collection source; every other node gives null.
 */
package t3.utils.export.source;

import java.util.UUID;

import t3.utils.opentree.ClusterNode;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.ConnectionNode;
import t3.utils.opentree.DataContext;
import t3.utils.opentree.DatabaseBoundNode;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.FunctionNode;
import t3.utils.opentree.GridFsBucketNode;
import t3.utils.opentree.IndexNode;
import t3.utils.opentree.RoleNode;
import t3.utils.opentree.SelectableNode;
import t3.utils.opentree.SystemCollectionNode;
import t3.utils.opentree.UserNode;
import t3.utils.opentree.ViewNode;
import t3.utils.opentree.folders.BucketListNode;
import t3.utils.opentree.folders.CollectionListNode;
import t3.utils.opentree.folders.FunctionListNode;
import t3.utils.opentree.folders.IndexListNode;
import t3.utils.opentree.folders.RoleListNode;
import t3.utils.opentree.folders.SystemCollectionListNode;
import t3.utils.opentree.folders.UserListNode;
import t3.utils.opentree.folders.ViewListNode;

/**
 * Turns a node of the connection tree into the export source it stands for.
 */
public final class ExportSourceUtil {

    private ExportSourceUtil() {
    }

    /** The source of the node, or null for nodes that cannot be exported. */
    public static ExportSource fromNode(DataContext node) {
        // Nodes without a connection, and placeholder nodes, return first; the connection's id is
        // read just below.
        if (node.getConnection() == null || isPlaceholder(node)) {
            return null;
        }
        UUID id = node.getConnection().getId();
        if (node instanceof ConnectionNode || node instanceof ClusterNode) {
            return new ServerSource(id);
        }
        if (node instanceof DatabaseNode) {
            // For a database node, the node's own name is the database name.
            return new DatabaseSource(id, node.getName());
        }
        // Every remaining case needs the database name, so only a DatabaseBoundNode goes past this
        // point; any other class returns null.
        if (!(node instanceof DatabaseBoundNode)) {
            return null;
        }
        String db = ((DatabaseBoundNode) node).getDatabaseName();
        if (node instanceof CollectionListNode) {
            return new CollectionsNodeSource(id, db);
        }
        if (node instanceof ViewListNode) {
            return new ViewsNodeSource(id, db);
        }
        if (node instanceof SystemCollectionListNode) {
            return new SystemCollectionsNodeSource(id, db);
        }
        if (node instanceof BucketListNode) {
            return new GridFsNodeSource(id, db);
        }
        if (node instanceof GridFsBucketNode) {
            return new GridFsBucketSource(id, db, node.getName());
        }
        // Views and system collections are exported like plain collections, by name within the
        // database.
        if (node instanceof CollectionNode || node instanceof ViewNode || node instanceof SystemCollectionNode) {
            return new CollectionSource(id, db, node.getName());
        }
        return null;
    }

    /** Whether documents cannot be written into the node as into a plain collection. */
    public static boolean isReadOnly(DataContext node) {
        // True for every node that is not a CollectionNode, and also for a ViewNode even if it is
        // one.
        return !(node instanceof CollectionNode) || node instanceof ViewNode;
    }

    public static boolean isSystem(DataContext node) {
        return node instanceof SystemCollectionNode;
    }

    /** Views hold no documents of their own. */
    public static boolean isVirtual(DataContext node) {
        return node instanceof ViewNode;
    }

    public static boolean isIndex(DataContext node) {
        // Covers both a single index node and the index folder.
        return node instanceof IndexNode || node instanceof IndexListNode;
    }

    public static boolean isPlaceholder(DataContext node) {
        // The instanceof test comes first, so nodes of other classes give false instead of failing
        // the cast.
        return node instanceof SelectableNode && ((SelectableNode) node).isPlaceholder();
    }

    public static boolean isFunction(DataContext node) {
        return node instanceof FunctionNode || node instanceof FunctionListNode;
    }

    public static boolean isUser(DataContext node) {
        return node instanceof UserNode || node instanceof UserListNode;
    }

    public static boolean isRole(DataContext node) {
        return node instanceof RoleNode || node instanceof RoleListNode;
    }
}
