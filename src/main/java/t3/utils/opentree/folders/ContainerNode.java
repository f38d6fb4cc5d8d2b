package t3.utils.opentree.folders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import t3.utils.opentree.DataContext;
import t3.utils.opentree.DatabaseBoundNode;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;

/**
 * A folder of a database node. Its items are rebuilt from what the connection has loaded; an item
 * keeps its node while its name stays listed.
 */
public abstract class ContainerNode<T extends SelectableNode> extends DatabaseBoundNode {

    private final DatabaseNode database;
    /**
     * Replaced as a whole list on each rebuild, not edited in place.
     */
    private List<T> items = new ArrayList<>();
    private boolean loaded;

    protected ContainerNode(DatabaseNode database, String name) {
        this.database = database;
        this.name = name;
    }

    @Override
    public DataContext getParentNode() {
        return database;
    }

    @Override
    public DatabaseNode getDatabase() {
        return database;
    }

    @Override
    public String getName() {
        return name;
    }

    public List<T> getItems() {
        return items;
    }

    public List<T> getChildren() {
        return getItems();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The node whose contents usage statistics count: the database. */
    public Object getUsageOwner() {
        return database;
    }

    /** Rebuilds the items from the connection's cached data; nothing changes until it is loaded. */
    public abstract void rebuildChildren();

    /** Replaces the items by the listed names, reusing the nodes of names already shown. */
    protected void setItems(List<String> names, Function<String, T> factory) {
        // Null means nothing loaded yet: items and the loaded flag stay as they were.
        if (names == null) {
            return;
        }
        Map<String, T> old = new LinkedHashMap<>();
        // Keyed by name so a node still listed keeps its state, such as its indexes and colour.
        items.forEach(i -> old.put(i.getName(), i));
        List<T> next = new ArrayList<>();
        for (String n : names) {
            T node = old.get(n);
            next.add(node != null ? node : factory.apply(n));
        }
        String error = getConnection().getLoadError(database.getName());
        // A placeholder only replaces an empty listing; loaded names are shown even when an error
        // was recorded.
        if (next.isEmpty() && error != null) {
            // The error text becomes the placeholder's name.
            T placeholder = factory.apply(error);
            placeholder.setPlaceholder(true);
            next.add(placeholder);
        }
        items = next;
        // Set even for an empty listing, which counts as loaded.
        loaded = true;
    }

    protected void setLoadedItems(List<T> list) {
        items = list;
        loaded = true;
    }
}
