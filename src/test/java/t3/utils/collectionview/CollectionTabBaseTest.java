/*
 * Drives a collection tab's query bar against an in-memory MongoDB server. QueryTab builds only
 * the toolbar, query panel, contents and document view of CollectionTabBase; the test types a
 * filter and a sort, runs the first page, and pumps the SWT event loop until results arrive. It
 * then checks the result order and that the typed filter was recorded in QueryHistory. The 3t.home
 * system property points at a temporary directory for the run and is afterwards put back to its
 * earlier value or cleared.
 */
package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.NullCallback;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.docsview.DocumentView;
import t3.utils.query.model.MongoQuery;
import t3.utils.query.model.QueryPlan;

class CollectionTabBaseTest {

    /** The query bar and results of a collection tab, without the main window around them. */
    private static final class QueryTab extends CollectionTabBase {
        /**
         * The one-column GridLayout stacks the parts in the order they are created: toolbar, query
         * panel, contents, then the document view that runQueryPage fills.
         */
        QueryTab(Composite parent, Connection connection) {
            super(parent, SWT.NONE, null, connection);
            setDatabase("shop");
            setCollection("orders");
            setLayout(new GridLayout(1, false));
            createToolbar(this);
            createQueryPanel(this, true);
            createContents(this);
            documentView = new DocumentView(this, this, docsConfig);
        }

        /**
         * The hooks below stay empty because the test reads results only through the document
         * view, so query changes, direct runs, plans and the tab colour need no behaviour.
         */
        @Override
        protected void onQueryChanged() {
        }

        @Override
        protected void executeQuery(MongoQuery query) {
        }

        @Override
        protected void showPlan(QueryPlan plan) {
        }

        @Override
        public Color getColor() {
            return null;
        }
    }

    @Test
    void typedQueryRunsAndGoesIntoTheHistory(@TempDir Path home) throws Exception {
        String before = System.getProperty("3t.home");
        System.setProperty("3t.home", home.toString());
        MongoServer server = new MongoServer(new MemoryBackend());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            InetSocketAddress address = server.bind();
            ConnectionConfig config = ConnectionConfig.createBlank();
            config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
            config.setTimeouts(3000, 0, 3000, 0);
            Connection conn = MongoConnector.getInstance().connectWithCallback(config, new NullCallback());
            // Three orders, two of them with status A, so the filter should keep _id 1 and 3.
            conn.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("status", "A"),
                    new Document("_id", 2).append("status", "B"), new Document("_id", 3).append("status", "A")));

            QueryTab tab = new QueryTab(shell, conn);
            tab.setQueryText("{status: 'A'}");
            tab.setSortText("{_id: -1}");
            // Asks for a page of at most 50 documents starting at 0; the results arrive later on
            // the display thread, hence the loop below.
            tab.runQueryPage(50, 0);
            // Spins the SWT event loop for up to five seconds, dispatching pending events or
            // sleeping until one comes, and stops as soon as the document view holds anything.
            long end = System.currentTimeMillis() + 5000;
            while (tab.getDocumentView().getDocuments().isEmpty() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            // The sort {_id: -1} puts 3 before 1, and the B order is filtered out.
            assertEquals(List.of(3, 1), tab.getDocumentView().getDocuments().stream().map(d -> d.get("_id")).toList());
            // searchItems looks for the text status among history entries; the first match must be
            // the exact query string typed above.
            assertEquals("{status: 'A'}", QueryHistory.getInstance().searchItems("status").stream()
                    .map(item -> ((QueryState) item).getQuery()).findFirst().orElse(null));
            conn.close();
        } finally {
            // Runs even when an assertion fails, so the shell, the server and the home property
            // are each released or restored.
            shell.dispose();
            server.shutdownNow();
            if (before == null) {
                System.clearProperty("3t.home");
            } else {
                System.setProperty("3t.home", before);
            }
        }
    }
}
