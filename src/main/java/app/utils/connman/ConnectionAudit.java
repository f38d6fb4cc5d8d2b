package app.utils.connman;

import java.time.ZonedDateTime;

import org.pmw.tinylog.Logger;

/**
 * Audit trail of changes made in the connection manager, written to the application log.
 */
final class ConnectionAudit {

    private ConnectionAudit() {
    }

    static void record(ZonedDateTime time, String source, String connectionName, String action, boolean done) {
        // The action is logged before the connection name, and done picks the word "saved" or
        // "cancelled".
        Logger.info("[audit] {0} {1}: {2} \"{3}\" {4}", time, source, action, connectionName, done ? "saved" : "cancelled");
    }
}
