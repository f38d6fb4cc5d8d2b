package t3.utils.opentree.folders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;
import t3.utils.tree.async.AsyncRunner;

/**
 * A folder read with its own command (functions, users, roles) rather than from the collection
 * listing; a failed read shows the reason as a placeholder item.
 */
abstract class LoadableFolder<T extends SelectableNode> extends ContainerNode<T> {

    private boolean loading;

    LoadableFolder(DatabaseNode database, String name) {
        super(database, name);
    }

    /** Reads the items in the background, then hands this folder to the refresher. */
    public synchronized void load(Consumer refresher) {
        if (loading) {
            return;
        }
        loading = true;
        AsyncRunner.run(() -> {
            List<T> items = new ArrayList<>();
            try {
                for (Document d : read()) {
                    items.add(create(d));
                }
            } catch (RuntimeException e) {
                T placeholder = placeholder(String.valueOf(e.getMessage()));
                placeholder.setPlaceholder(true);
                items.add(placeholder);
            }
            setLoadedItems(items);
            loading = false;
            refresher.accept(this);
        }, null);
    }

    /** Lists again on the next expansion. */
    @Override
    public void rebuildChildren() {
        setLoadedItems(new ArrayList<>());
        synchronized (this) {
            loading = false;
        }
    }

    protected abstract List<Document> read();

    protected abstract T create(Document document);

    protected abstract T placeholder(String text);
}
