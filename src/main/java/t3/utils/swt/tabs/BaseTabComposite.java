package t3.utils.swt.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection;
import t3.utils.async.components.ActiveComponent;
import t3.utils.state.PersistedState;

/**
 * A top-level tab that edits a task writing to a MongoDB target connection; its state is kept
 * under the task's id.
 */
public abstract class BaseTabComposite extends ActiveComponent {
    /**
     * The same key ConnectionTab uses for its target id.
     */
    private static final String TARGET_KEY = "targetConnection";

    private Connection targetConnection;
    private UUID taskId;

    protected BaseTabComposite(Composite parent, int style, Connection targetConnection) {
        super(parent, style);
        this.targetConnection = targetConnection;
    }

    public Connection getTargetConnection() {
        return targetConnection;
    }

    public void setTargetConnection(Connection targetConnection) {
        this.targetConnection = targetConnection;
    }

    public void setTaskId(UUID taskId) {
        this.taskId = taskId;
    }

    @Override
    public String getPersistenceId() {
        // Null while no task id has been set.
        return taskId == null ? null : taskId.toString();
    }

    public void runDeferred(Runnable task) {
        runLater(task);
    }

    /** Ends the construction of a new tab: it is tracked for saving. */
    public void buildUi2() {
        initialize();
    }

    public void saveConnection(PersistedState state) {
        // Nothing is written when there is no target.
        if (targetConnection != null) {
            state.put(TARGET_KEY, targetConnection.getId().toString());
        }
    }

    /** Hands the id of the saved target connection to the consumer, if one was saved. */
    public void restoreConnection(PersistedState state, Consumer<UUID> onRestored) {
        // A missing key means no target was saved, and the consumer is not called.
        Object id = state.get(TARGET_KEY);
        if (id != null) {
            // The value must be the string saveConnection wrote. UUID.fromString throws on a
            // malformed id.
            onRestored.accept(UUID.fromString((String) id));
        }
    }
}
