/*
 * Lays out a title row with a tool bar, an info line, and a body whose StackLayout flips between a
 * placeholder label and a document view. runAfter marks the panel running and queues the action on
 * the UI thread, showResults swaps in a fresh view over the given cursor, and a failure or
 * showPlaceholder puts the label back on top. The state field records which of these is showing,
 * for getExecutionState.
 */
package t3.eldanex.gui.aggregation;

import java.time.Duration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoCursor;

import app.utils.connman.Connection;
import t3.utils.collection.CollectionView;
import t3.utils.docs.model.DocsModel;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.ValueDisplayMode;
import t3.utils.execution.result.ExecutionInfo;
import t3.utils.options.ViewOptions;

/**
 * The input or the output of one stage: a hint until it runs, then the documents.
 */
class StageResultPanel extends ResultPanel {

    /**
     * Passed both to the documents model and to the view options of each new view.
     */
    private static final int BATCH_SIZE = 50;
    private final AggregationBuilder builder;
    private final Runnable run;
    private final Label titleLabel;
    private final Label infoLabel;
    private final Composite body;
    private final StackLayout stack = new StackLayout();
    private final Label placeholderLabel;
    /**
     * Null until the first showResults, so activeDocsView returns null before any run.
     */
    private RefreshableDocsView docsView;
    private ExecutionState state = ExecutionState.ExecutionPlaceholder;
    private final ToolItem collapseItem;

    StageResultPanel(StageEditor editor, Composite parent, AggregationBuilder builder, StageEntry stage, int style,
                     Runnable run, Runnable collapse, String placeholder, int index) {
        super(parent, SWT.NONE);
        this.builder = builder;
        this.run = run;
        setLayout(new GridLayout(2, false));
        titleLabel = new Label(this, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        ToolItem runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setText("Run");
        runItem.setToolTipText("Run the pipeline up to this point");
        // Panel index 0 uses the stage's input listener; any other index uses the output listener.
        runItem.addSelectionListener(index == 0 ? new ShowStageInputListener(builder, stage) : new ShowStageOutputListener(builder, stage));
        collapseItem = new ToolItem(toolBar, SWT.PUSH);
        // Must come after collapseItem is created, since setStyle writes that item's text.
        setStyle(style);
        collapseItem.setToolTipText("Collapse this panel");
        collapseItem.addListener(SWT.Selection, e -> collapse.run());
        infoLabel = new Label(this, SWT.NONE);
        infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        body = new Composite(this, SWT.BORDER);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        body.setLayout(stack);
        placeholderLabel = new Label(body, SWT.WRAP | SWT.CENTER);
        placeholderLabel.setText(placeholder);
        // The hint starts on top, and the body shows nothing else until results arrive.
        stack.topControl = placeholderLabel;
    }

    @Override
    void showResults(Connection connection, MongoCursor cursor, Duration duration, ExecutionInfo info) {
        // The previous view is disposed before a new one is made, so repeated runs do not pile
        // views up in the body.
        if (docsView != null) {
            docsView.dispose();
        }
        docsView = new RefreshableDocsView(body, new DocsModel(BATCH_SIZE), cursor,
                new CollectionView(builder.getDatabase(), builder.getCollection()), builder, run,
                new ViewOptions(BATCH_SIZE, ValueDisplayMode.COMPACT, false), SWT.NONE);
        stack.topControl = docsView;
        state = ExecutionState.Results;
        // For example, 12 documents loaded in 340 ms give "12 document(s) in 340 ms", followed by
        // ": " and the command when info is not null.
        infoLabel.setText(docsView.getDocuments().size() + " document(s) in " + duration.toMillis() + " ms"
                + (info == null ? "" : ": " + info.getCommand()));
        // Lays out all descendants so the new view, created after the label, gets its size and
        // shows.
        layout(true, true);
    }

    @Override
    void runAfter(Connection connection, Runnable action) {
        // The state changes before the action is queued, so callers see Running at once.
        state = ExecutionState.Running;
        infoLabel.setText("Running...");
        // asyncExec runs the action later on the UI thread, and runAfter returns without waiting
        // for it.
        getDisplay().asyncExec(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                state = ExecutionState.Failed;
                placeholderLabel.setText("The pipeline failed: " + e.getMessage());
                stack.topControl = placeholderLabel;
                infoLabel.setText("");
                body.layout();
            }
        });
    }

    @Override
    void showPlaceholder(Connection connection) {
        state = ExecutionState.ExecutionPlaceholder;
        stack.topControl = placeholderLabel;
        infoLabel.setText("");
        body.layout();
    }

    @Override
    ExecutionState getExecutionState() {
        return state;
    }

    @Override
    DocsView activeDocsView() {
        return docsView;
    }

    @Override
    void setTitle(String title) {
        titleLabel.setText(title);
    }

    @Override
    void setStyle(int style) {
        // LEFT maps to <, RIGHT to >, UP to ^, and any other value to v.
        collapseItem.setText(style == SWT.LEFT ? "<" : style == SWT.RIGHT ? ">" : style == SWT.UP ? "^" : "v");
    }

    @Override
    void setEditable(boolean editable) {
        // Only the placeholder label is enabled or disabled; an existing docs view is not touched.
        placeholderLabel.setEnabled(editable);
    }
}
