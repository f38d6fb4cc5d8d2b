/*
 * Gives each node of the connection tree its text, icon and colour for a JFace column. The icons
 * are fetched once in the constructor and reused for every element. getImage picks an icon by node
 * type, with the first matching instanceof check winning. Placeholder nodes get no icon, and
 * system collections and roles choose among several icons by their kind. Colours come from the
 * node's DataContext colour, which falls back to its parent's.
 */
package t3.utils.opentree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import mongo.utils.Platform;
import mongo.utils.PluralText;
import t3.utils.gui.icons.IconNames;
import t3.utils.gui.icons.IconPaths;
import t3.utils.auth.model.RoleType;
import t3.utils.opentree.folders.ContainerNode;

public class ConnectionTreeLabelProvider extends ColumnLabelProvider {
    private final Image connectionIcon;
    private final Image databaseIcon;
    private final Image collectionIcon;
    private final Image viewIcon;
    private final Image functionIcon;
    private final Image gridFsIcon;
    private final Image usersIcon;
    private final Image rolesIcon;
    private final Image userRoleIcon;
    private final Image indexIcon;
    private final Image sessionIcon;
    private final Image replicaSetIcon;
    private final Image serverPrimaryIcon;
    private final Image serverSecondaryIcon;
    private final Image macFolderIcon;
    private final Image folderIcon;

    /**
     * Every icon is looked up once per provider instance; the mac and plain folder fields are
     * filled from the same icon name.
     */
    public ConnectionTreeLabelProvider() {
        connectionIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeConnection);
        databaseIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeDatabase);
        collectionIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeCollection);
        viewIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeView);
        functionIcon = IconPaths.getImage(IconNames.Code);
        gridFsIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeGridFsBucket);
        usersIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeUsers);
        rolesIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeRoles);
        userRoleIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeUserRole);
        indexIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeIndex);
        sessionIcon = IconPaths.getImage(IconNames.Session);
        replicaSetIcon = IconPaths.getImage(IconNames.ReplicaSet);
        serverPrimaryIcon = IconPaths.getImage(IconNames.ServerPrimary);
        serverSecondaryIcon = IconPaths.getImage(IconNames.ServerSecondary);
        macFolderIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeFolder);
        folderIcon = IconPaths.getImage(IconNames.OpenConnectionsTreeFolder);
    }

    @Override
    public String getText(Object element) {
        // Views show their source next to the name; a view named recent defined on orders reads
        // "recent (on: orders)". This check comes before the DataContext one, so views keep this
        // longer label.
        if (element instanceof ViewNode) {
            ViewNode node = (ViewNode) element;
            return node.getName() + " (on: " + PluralText.toDisplayString(node.viewInfo.viewOn) + ")";
        }
        if (element instanceof DataContext) {
            return ((DataContext) element).getName();
        }
        // Elements that are not DataContext nodes, such as servers in a cluster, get their text
        // from PluralText.toDisplayString.
        return PluralText.toDisplayString(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof ConnectionNode) {
            return connectionIcon;
        }
        if (element instanceof DatabaseNode) {
            return databaseIcon;
        }
        if (element instanceof ClusterNode) {
            return replicaSetIcon;
        }
        if (element instanceof ServerNode) {
            ServerNode node = (ServerNode) element;
            // The icon follows the server's primary flag in its current description; every
            // non-primary server gets the secondary icon.
            if (node.getServerInfo().getDescription().isPrimary()) {
                return serverPrimaryIcon;
            } else {
                return serverSecondaryIcon;
            }
        }
        if (element instanceof ViewNode) {
            ViewNode node = (ViewNode) element;
            // Placeholder items return null, so the tree shows them with no icon.
            if (node.isPlaceholder()) {
                return null;
            }
            return viewIcon;
        }
        if (element instanceof ContainerNode) {
            // Folders get the macFolderIcon on Mac and folderIcon elsewhere.
            return Platform.isMac() ? macFolderIcon : folderIcon;
        }
        if (element instanceof GridFsBucketNode) {
            return gridFsIcon;
        }
        // Checked before the CollectionNode branch, so if a node matches both types its special
        // system icons win. Only the first true test in the chain below chooses the icon; a system
        // collection of no special kind gets the plain collection icon.
        if (element instanceof SystemCollectionNode) {
            SystemCollectionNode node = (SystemCollectionNode) element;
            if (node.isPlaceholder()) {
                return null;
            } else if (node.isJsCollection()) {
                return functionIcon;
            } else if (node.isUsersCollection()) {
                return usersIcon;
            } else if (node.isRolesCollection()) {
                return rolesIcon;
            } else if (node.isIndexesCollection()) {
                return indexIcon;
            } else if (node.isSessionsCollection()) {
                return sessionIcon;
            } else {
                return collectionIcon;
            }
        }
        if (element instanceof CollectionNode) {
            CollectionNode node = (CollectionNode) element;
            if (node.isPlaceholder()) {
                return null;
            }
            return collectionIcon;
        }
        if (element instanceof IndexNode) {
            IndexNode node = (IndexNode) element;
            if (node.isPlaceholder()) {
                return null;
            }
            return indexIcon;
        }
        if (element instanceof FunctionNode) {
            FunctionNode node = (FunctionNode) element;
            if (node.isPlaceholder()) {
                return null;
            }
            return functionIcon;
        }
        if (element instanceof UserNode) {
            UserNode node = (UserNode) element;
            if (node.isPlaceholder()) {
                return null;
            }
            return usersIcon;
        }
        if (element instanceof RoleNode) {
            RoleNode node = (RoleNode) element;
            if (node.isPlaceholder()) {
                return null;
            }
            // Roles of type USER get their own icon, and every other role type gets the general
            // roles icon.
            if (node.getRole().getType() == RoleType.USER) {
                return userRoleIcon;
            }
            return rolesIcon;
        }
        return super.getImage(element);

    }

    @Override
    public Color getForeground(Object element) {
        // May return null when neither the node nor any ancestor has a colour set.
        if (element instanceof DataContext) {
            return ((DataContext) element).getColor();
        }
        return super.getForeground(element);
    }
}
