/*
 * Drives the aggregation builder end to end against an in-memory MongoDB server holding three
 * orders. It loads a pasted shell pipeline and checks the parsed stages, then runs it into the
 * builder's output view. It then runs the first stage alone from its toolbar, checks the generated
 * query text and inserts a stage after the first. Last, it checks that a pipeline the server
 * rejects surfaces as a dialog rather than a crash. The 3t.home system property points at a
 * temporary directory for the test and is restored in the finally block.
 */
package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.NullCallback;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.ui.tabs.TabItemHost;

class AggregationBuilderTest {

    @Test
    void pastedPipelineRunsIntoTheOutputAndStagesCanBeAdded(@TempDir Path home) throws Exception {
        // Saved so the finally block can put it back; null means the property was unset and must
        // be cleared rather than set.
        String before = System.getProperty("3t.home");
        System.setProperty("3t.home", home.toString());
        // Created before the try so the finally block can always shut it down, even if binding or
        // connecting fails.
        MongoServer server = new MongoServer(new MemoryBackend());
        Shell shell = new Shell(Display.getDefault());
        try {
            InetSocketAddress address = server.bind();
            ConnectionConfig config = ConnectionConfig.createBlank();
            config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
            config.setTimeouts(3000, 0, 3000, 0);
            Connection conn = MongoConnector.getInstance().connectWithCallback(config, new NullCallback());
            // Two orders have status A (ids 1 and 3) and one has B, so the later assertions can
            // tell filtering and sorting apart.
            conn.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("status", "A"),
                    new Document("_id", 2).append("status", "B"), new Document("_id", 3).append("status", "A")));

            CTabFolder folder = new CTabFolder(shell, SWT.NONE);
            AggregationBuilder builder = new AggregationBuilder(folder, new TabItemHost(folder, SWT.NONE), conn, "shop", "orders");
            // The text is shell syntax with unquoted keys and single quotes, wrapped in
            // db.orders.aggregate(...); getPipeline is expected to yield plain stage documents
            // from it.
            builder.loadPipelineText("db.orders.aggregate([{ $match: { status: 'A' } }, { $sort: { _id: -1 } }])");
            assertEquals(List.of(new Document("$match", new Document("status", "A")), new Document("$sort", new Document("_id", -1))),
                    builder.getPipeline());

            builder.runPipeline();
            // Worked through: $match keeps ids 1 and 3, then $sort on _id -1 gives 3 then 1.
            assertEquals(List.of(3, 1), builder.getDocsView().getDocuments().stream().map(d -> d.get("_id")).toList());
            // The panel at index 1 in depth-first widget order is the one this test treats as the
            // first stage's output.
            StageResultPanel firstOutput = find(shell, StageResultPanel.class).get(1);
            ((ToolBar) firstOutput.getChildren()[1]).getItem(0).notifyListeners(SWT.Selection, new Event());
            // readAndDispatch returns false once the event queue is empty, so this drains every
            // pending runnable; without it the stage result posted by asyncExec would not be in
            // the view yet.
            while (shell.getDisplay().readAndDispatch()) {
                // the stage runs through asyncExec
            }
            // Only $match ran here, so the documents come back unsorted as 1 then 3.
            assertEquals(List.of(1, 3), firstOutput.activeDocsView().getDocuments().stream().map(d -> d.get("_id")).toList());
            // Expected to refresh the query text widget, which the next line finds by its prefix.
            builder.initializeTab();
            assertTrue(find(shell, Text.class).stream().anyMatch(t -> t.getText().startsWith("db.getCollection(\"orders\").aggregate([")));

            StageEntry first = builder.stages.get(0);
            // The listener is invoked directly with a null event; the result shows it inserts a
            // new $match stage right after the given one.
            new SelectNextStageListener(builder, first).widgetSelected(null);
            assertEquals(List.of("$match", "$match", "$sort"), builder.stages.stream().map(StageEntry::getOperator).toList());

            // A pipeline that the server refuses shows its error instead of ending the program.
            builder.loadPipelineText("[{ $noSuchStage: {} }]");
            List<String> errors = new ArrayList<>();
            // Must be scheduled before runPipeline, since the error dialog runs its own event loop
            // and the timer fires inside it to close it.
            closeDialogs(shell, errors);
            builder.runPipeline();
            // Exactly one dialog appeared, and its title names the failed action.
            assertEquals(List.of("Run Pipeline"), errors);
            conn.close();
        } finally {
            // Disposed before the server stops and the property is restored, whatever the test
            // outcome.
            shell.dispose();
            server.shutdownNow();
            if (before == null) {
                System.clearProperty("3t.home");
            } else {
                System.setProperty("3t.home", before);
            }
        }
    }

    /** Closes the first dialog that opens over the shell and records its title. */
    private static void closeDialogs(Shell owner, List<String> titles) {
        // Runs on the UI thread after 100 ms. If no dialog was found, it schedules itself again,
        // so it keeps polling until one closes or the owner is disposed.
        owner.getDisplay().timerExec(100, () -> {
            for (Shell s : owner.getDisplay().getShells()) {
                // A non-null parent skips top-level shells such as the test shell itself; hidden
                // and disposed shells are left alone.
                if (s.getParent() != null && !s.isDisposed() && s.isVisible()) {
                    titles.add(s.getText());
                    s.close();
                }
            }
            // Rescheduling stops after the first pass that closed anything, so any later dialogs
            // stay open.
            if (titles.isEmpty() && !owner.isDisposed()) {
                closeDialogs(owner, titles);
            }
        });
    }

    /**
     * Pre-order depth-first search: the control itself is checked before its children, and
     * children are visited in getChildren order, which fixes the indexes used by callers.
     */
    private static <T> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
