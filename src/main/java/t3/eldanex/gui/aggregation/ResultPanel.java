package t3.eldanex.gui.aggregation;

import java.time.Duration;

import org.eclipse.swt.widgets.Composite;

import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.execution.result.ExecutionInfo;

/**
 * A panel that shows the documents going into or coming out of a stage.
 */
abstract class ResultPanel extends Composite {

    ResultPanel(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * The cursor supplies the documents; duration and info describe the run that produced them.
     */
    abstract void showResults(Connection connection, MongoCursor cursor, Duration duration, ExecutionInfo info);

    abstract void runAfter(Connection connection, Runnable action);

    abstract void showPlaceholder(Connection connection);

    /**
     * Subclasses keep this in step with what they show, so callers need not query widgets.
     */
    abstract ExecutionState getExecutionState();

    abstract DocsView activeDocsView();

    abstract void setTitle(String title);

    /** SWT.LEFT/RIGHT side by side, SWT.UP/DOWN stacked. */
    abstract void setStyle(int style);

    abstract void setEditable(boolean editable);
}
