package t3.utils.opentree;

import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;

import app.utils.connman.Connection;
import t3.utils.state.Persistable;

/**
 * The top node of an open connection: its databases, and for a cluster the cluster node first.
 */
public class ConnectionNode extends DataContext implements Persistable {

    private final Connection connection;
    private final Map<String, DatabaseNode> databases = new LinkedHashMap<>();
    private ClusterNode clusterNode;

    public ConnectionNode(Connection connection) {
        this.connection = connection;
    }

    @Override
    public DataContext getParentNode() {
        return null;
    }

    @Override
    public String getName() {
        return connection.getName();
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public Color getColor() {
        Color color = super.getColor();
        // A colour set on the node wins over the colour label of the saved connection.
        return color != null ? color : connection.getConfig().getColorLabel().getColor();
    }

    /** Database nodes for the connection's database names; a node stays the same while its database is listed. */
    public synchronized List<DatabaseNode> getDatabases() {
        // Rebuilt on every call from the connection's names, so dropped databases lose their node
        // and new ones get one.
        Map<String, DatabaseNode> current = new LinkedHashMap<>();
        for (String db : connection.getDatabaseNames()) {
            DatabaseNode node = databases.get(db);
            // Reusing the node keeps its loaded folders and colour across refreshes.
            current.put(db, node != null ? node : new DatabaseNode(this, db));
        }
        databases.clear();
        databases.putAll(current);
        return new ArrayList<>(current.values());
    }

    public DatabaseNode findDatabase(String name) {
        // This refreshes the database list as a side effect before searching.
        return getDatabases().stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null);
    }

    /** The cluster node of a multi-server connection, or null for a single server. */
    public synchronized ClusterNode getClusterNode() {
        // Only MULTIPLE mode has a cluster node; the node is made once and kept.
        if (connection.getClusterMode() != ClusterConnectionMode.MULTIPLE) {
            return null;
        }
        if (clusterNode == null) {
            clusterNode = new ClusterNode(this);
        }
        return clusterNode;
    }

    /** What is needed to open the node again: the saved connection's id. */
    public Map<String, Object> saveState(Object treeState) {
        Map<String, Object> state = new LinkedHashMap<>();
        // Only the id is saved; the tree state argument is not used.
        state.put("connectionId", String.valueOf(connection.getId()));
        return state;
    }
}
