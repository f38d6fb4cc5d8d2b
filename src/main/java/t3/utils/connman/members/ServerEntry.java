/*
 * Wraps a driver ServerDescription as a ConnectionEntry, taking the host and port from its address
 * and adding a display name that shows the server's role.
 */
package t3.utils.connman.members;

import com.mongodb.connection.ServerDescription;

import t3.utils.connman.model.ConnectionEntry;

/**
 * A server of an open connection as the driver currently sees it.
 */
public class ServerEntry extends ConnectionEntry {

    private final ServerDescription description;

    public ServerEntry(ServerDescription description) {
        super(description.getAddress().getHost(), description.getAddress().getPort());
        this.description = description;
    }

    public ServerDescription getDescription() {
        return description;
    }

    /** E.g. "db1:27017 (primary)". */
    public String getDisplayName() {
        // Primary and secondary are tested first. Other types use the enum name in lower case with
        // underscores as spaces, so REPLICA_SET_ARBITER becomes "replica set arbiter".
        String type = description.isPrimary() ? "primary" : description.isSecondary() ? "secondary"
                : description.getType().name().toLowerCase().replace('_', ' ');
        return getName() + " (" + type + ")";
    }
}
