package t3.utils.opentree;

import t3.utils.connman.members.ServerEntry;

/**
 * One member of a replica set or sharded cluster under the cluster node.
 */
public class ServerNode extends DataContext {

    private final ClusterNode cluster;
    private final ServerEntry server;

    public ServerNode(ClusterNode cluster, ServerEntry server) {
        this.cluster = cluster;
        this.server = server;
        // The display name is read once, when the node is made.
        this.name = server.getDisplayName();
    }

    @Override
    public DataContext getParentNode() {
        return cluster;
    }

    @Override
    public String getName() {
        return name;
    }

    public ServerEntry getServerInfo() {
        return server;
    }

    /** The member's address, for opening a shell or a direct connection to it. */
    public ServerEntry getMemberAddress() {
        // Returns the same entry as getServerInfo.
        return server;
    }
}
