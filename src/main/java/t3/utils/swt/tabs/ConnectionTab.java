/*
 * Keeps the target connection and the ids of both connections; the source connection itself goes
 * to the base class and is read back through getConnection. Constructors and update methods take
 * each id from its connection, while the id setters set one directly. saveConnections writes both
 * ids as strings; each restore method passes the saved value to findConnection and, when a
 * connection comes back, updates the tab before handing it to the consumer. getState leads through
 * toState to saveState.
 */
package t3.utils.swt.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection;
import t3.utils.state.PersistedState;
import t3.utils.ui.tabs.BaseTab;

/**
 * A tab that reads from a source connection and may write to a target one. Both ids are saved
 * with the tab, so a restored tab gets its connections back when they are found again.
 */
public abstract class ConnectionTab extends BaseTab {

    private static final String SOURCE_KEY = "sourceConnection";
    private static final String TARGET_KEY = "targetConnection";

    private Connection target;
    /**
     * Kept apart from the connections, so a saved id survives while its connection is absent.
     */
    private UUID sourceId;
    private UUID targetId;

    protected ConnectionTab(Composite parent, int style, Connection source) {
        this(parent, style, source, null);
    }

    protected ConnectionTab(Composite parent, int style, Connection source, Connection target) {
        super(parent, style, source);
        this.target = target;
        sourceId = source == null ? null : source.getUuid();
        targetId = target == null ? null : target.getUuid();
    }

    public Connection getSourceConnection() {
        return getConnection();
    }

    public Connection getTargetConnection() {
        return target;
    }

    public void setSourceId(UUID id) {
        sourceId = id;
    }

    public void setTargetId(UUID id) {
        targetId = id;
    }

    public void updateSourceConnection(Connection connection) {
        // The id follows only a non-null connection, so passing null keeps the old id for the next
        // save; the layout is redone either way.
        setActiveConnection(connection);
        if (connection != null) {
            sourceId = connection.getUuid();
        }
        updateUi();
    }

    public void updateTargetConnection(Connection connection) {
        target = connection;
        if (connection != null) {
            targetId = connection.getUuid();
        }
        updateUi();
    }

    /** Lays the tab out again after its connections or contents changed. */
    public void updateUi() {
        if (!isDisposed()) {
            layout(true, true);
        }
    }

    public void saveConnections(PersistedState state) {
        // A missing id is put as null rather than skipped.
        state.put(SOURCE_KEY, sourceId == null ? null : sourceId.toString());
        state.put(TARGET_KEY, targetId == null ? null : targetId.toString());
    }

    public void onSourceConnectionRestored(PersistedState state, Consumer<Connection> onRestored) {
        Connection restored = findConnection(state.get(SOURCE_KEY));
        if (restored != null) {
            updateSourceConnection(restored);
            onRestored.accept(restored);
        }
    }

    public void onTargetConnectionRestored(PersistedState state, Consumer<Connection> onRestored) {
        Connection restored = findConnection(state.get(TARGET_KEY));
        if (restored != null) {
            updateTargetConnection(restored);
            onRestored.accept(restored);
        }
    }

    public boolean canSave(boolean fromQueue) {
        // The flag is ignored: saving is allowed exactly when the tab may close.
        return canClose();
    }

    public PersistedState toState() {
        return saveState();
    }

    @Override
    public PersistedState getState() {
        return toState();
    }
}
