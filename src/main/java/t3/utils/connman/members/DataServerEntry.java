package t3.utils.connman.members;

import com.mongodb.connection.ServerDescription;

/**
 * A server that holds data or routes to it (standalone, primary, secondary, mongos), unlike an
 * arbiter or an unreachable member.
 */
public class DataServerEntry extends ServerEntry {

    public DataServerEntry(ServerDescription description) {
        // Adds nothing to ServerEntry; the type alone marks a data server.
        super(description);
    }
}
