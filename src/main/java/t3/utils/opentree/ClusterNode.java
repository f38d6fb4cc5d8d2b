package t3.utils.opentree;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the servers of a replica set or sharded cluster as the driver currently sees them.
 */
public class ClusterNode extends DataContext {

    private final ConnectionNode connection;

    public ClusterNode(ConnectionNode connection) {
        this.connection = connection;
        // The name is fixed when the node is made and does not follow a later change of connection
        // type.
        this.name = connection.getConnection().getConfig().getConnectionType().isShardedCluster() ? "Cluster" : "Replica Set";
    }

    @Override
    public DataContext getParentNode() {
        return connection;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<ServerNode> getServers() {
        // New server nodes on each call, from the driver's current view; callers cannot rely on
        // the same node twice.
        return getConnection().getServerEntries().stream().map(s -> new ServerNode(this, s)).collect(Collectors.toList());
    }
}
