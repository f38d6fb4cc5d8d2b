package t3.eldanex.gui.aggregation;

import java.time.Duration;

import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection;
import t3.utils.execution.result.ExecutionInfo;

/**
 * What the aggregation editor tells a stage's tab when a preview of the stage runs.
 */
interface StageTabHost {

    /**
     * In every method, kind picks which of the stage's panels takes the call.
     */
    void showResults(Connection connection, MongoCursor cursor, Duration duration, ExecutionInfo info, PanelKind kind);

    /** Runs the action once the panel is ready for results of that connection. */
    void runAfter(Connection connection, PanelKind kind, Runnable action);

    void showPlaceholder(Connection connection, PanelKind kind);

    void setPanelEditable(PanelKind kind, boolean editable);
}
