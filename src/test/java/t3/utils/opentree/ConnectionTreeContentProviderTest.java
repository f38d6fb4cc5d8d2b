/*
 * Checks that a collection node in the connection tree reports children when the provider is built
 * with FLAG_INDEXES, so the tree can offer to expand it and show its indexes. The viewer needs a
 * live SWT shell, which is disposed in finally whatever the outcome.
 */
package t3.utils.opentree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ConnectionTreeContentProviderTest {

    @Test
    void collectionCanBeExpandedToReadItsIndexes() {
        Shell shell = new Shell(Display.getDefault());
        try {
            ConnectionTreeContentProvider provider = new ConnectionTreeContentProvider(new TreeViewer(shell),
                    ConnectionTreeContentProvider.FLAG_INDEXES);
            DatabaseNode db = new DatabaseNode(new ConnectionNode(null), "shop");
            assertTrue(provider.hasChildren(new CollectionNode(db.getCollectionsFolder(), db, "orders")));
        } finally {
            shell.dispose();
        }
    }
}
