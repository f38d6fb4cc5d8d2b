package mongo.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection;
import t3.utils.opentree.ConnectionNode;
import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;

/**
 * The saved state of one top-level node of the connections tree: what the node saves (its
 * connection's id) plus what the tree adds, such as whether it was expanded.
 */
public class NodeState {

    private final Map<String, Object> values;

    /** From the node's saved values, or from a state read back from disk. */
    @SuppressWarnings("unchecked")
    public NodeState(Object state) {
        // Any state that is not a PersistedState must be a Map, or the cast throws. It is copied,
        // so put does not change the caller's map.
        values = state instanceof PersistedState ? ((PersistedState) state).toMap()
                : new LinkedHashMap<>((Map<String, Object>) state);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public PersistedState getState() {
        return new Saved(values);
    }

    /** Restores the node by connecting to the saved connection again; null when that fails. */
    static final class Saved extends PersistedState {

        Saved(Map<String, ?> values) {
            super(values);
        }

        @Override
        public String getType() {
            // The type and version are saved with the state; change them only together with the
            // code that reads it back.
            return "ConnectionNode";
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public Persistable createPersistable(StateBag bag) {
            // connectionId must be a UUID string; a missing or malformed value throws here.
            Connection c = AppWindow.getInstance().getApp().getConnection(UUID.fromString((String) get("connectionId")), true);
            // A connection that can no longer be found gives null, and the node is not restored.
            return c == null ? null : new ConnectionNode(c);
        }
    }
}
