/*
 * Checks that the source tree's context menu in a DifferenceView writes to the target collection
 * on an in-memory MongoDB server. The test stores one source and one target document with the same
 * _id, gives both sides the same connection, and hands the view a MatchSet of that pair. It then
 * selects the first row of the first tree and fires two menu items in turn, reading the target
 * collection back after each. The first item must add only the missing field; the second must
 * replace the whole document.
 */
package app.docsview.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.NullCallback;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.app.diff.DiffOptions;
import t3.app.diff.MatchSet;
import t3.utils.collection.CollectionView;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;

class DifferenceViewTest {

    /**
     * JUnit 5 creates a new test instance for each test method, so each test gets its own server
     * and shell, and stop() disposes both.
     */
    private final MongoServer server = new MongoServer(new MemoryBackend());
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void stop() {
        shell.dispose();
        server.shutdownNow();
    }

    /**
     * Searches depth first, so the first Tree in child order wins; the test treats it as the
     * source side of the view.
     */
    private static Tree firstTree(Control control) {
        if (control instanceof Tree) {
            return (Tree) control;
        }
        // Controls that are not Composites have no children, so the empty array ends the recursion
        // there.
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            Tree tree = firstTree(child);
            if (tree != null) {
                return tree;
            }
        }
        return null;
    }

    /**
     * Looks up the item by its exact text, mnemonic ampersand included, and fires Selection on it
     * as a click would.
     */
    private static void choose(Tree tree, String text) {
        Menu menu = tree.getMenu();
        // Firing Show first lets any listener that fills or enables the items at pop-up time run
        // before they are read.
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems()) {
            if (text.equals(item.getText())) {
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        // Fails the test when no item carries the text, instead of quietly doing nothing.
        throw new AssertionError("no menu item " + text);
    }

    @Test
    void sourceMenuCopiesExtraFieldsAndWholeDocumentsToTheTarget() throws Exception {
        // bind() with no arguments starts the server on a free local port, which the connection
        // address then reads back.
        InetSocketAddress address = server.bind();
        ConnectionConfig config = ConnectionConfig.createBlank();
        config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
        config.setTimeouts(3000, 0, 3000, 0);
        Connection conn = MongoConnector.getInstance().connectWithCallback(config, new NullCallback());
        // The source holds extra: "e" and x 1; the target holds x 2 and lacks extra. This lets the
        // two actions be told apart.
        Document source = new Document("_id", 1).append("x", 1).append("extra", "e");
        Document target = new Document("_id", 1).append("x", 2);
        conn.getDatabase("shop").getCollection("a").insertOne(source);
        MongoCollection<Document> targetCollection = conn.getDatabase("shop").getCollection("b");
        targetCollection.insertOne(target);

        // The same connection feeds both sides, so the two collections a and b live in one
        // database, shop.
        DifferenceView view = new DifferenceView(shell);
        view.setLeftConnection(conn);
        view.setRightConnection(conn);
        view.setOptions(new DiffOptions(new CollectionView("shop", "a"), new CollectionView("shop", "b")));
        // The lists hold the in-memory documents, so the view starts from the pair without
        // querying the server.
        view.setMatchSet(new MatchSet("a", "b", List.of(source), List.of(target)));
        // The SWT selection does not fire events, so the chosen row is only what the menu actions
        // read from the tree.
        Tree left = firstTree(view);
        left.setSelection(left.getItem(0));

        // Expected result: the target keeps x 2 and gains extra "e", giving {_id: 1, x: 2, extra:
        // "e"}.
        choose(left, "Copy Additional Elements &to Target");
        // find().first() is enough here, because the target collection holds exactly one document.
        assertEquals(new Document("_id", 1).append("x", 2).append("extra", "e"), targetCollection.find().first());

        left.setSelection(left.getItem(0));
        choose(left, "Copy Document &to Target");
        // After the whole-document copy, the target equals the source, so x is back to 1 and extra
        // is kept.
        assertEquals(source, targetCollection.find().first());
        conn.close();
    }
}
