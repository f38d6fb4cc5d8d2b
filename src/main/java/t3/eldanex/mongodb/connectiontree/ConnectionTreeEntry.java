package t3.eldanex.mongodb.connectiontree;

import app.utils.connman.ConnectionConfig;

/**
 * One saved connection listed in the side bar.
 */
class ConnectionTreeEntry {

    final ConnectionConfig config;

    ConnectionTreeEntry(ConnectionConfig config) {
        this.config = config;
    }

    @Override
    public String toString() {
        // This text is the entry's label in the list.
        return config.getName();
    }
}
