package t3.eldanex.gui.history;

import java.util.List;

/**
 * The bookmarks of one kind of tab: named entries, each text saved once.
 */
public class ItemProvider extends HistoryStore {

    protected ItemProvider(String fileName) {
        // A limit of 0 means bookmarks are never dropped because of their count.
        super(fileName, 0);
    }

    public List<QueryItem> findItems(String search) {
        return searchItems(search);
    }

    public boolean removeItems(List<?> toRemove) {
        return deleteItems(toRemove);
    }

    public boolean removeAll() {
        return clearItems();
    }

    /** True when an entry with the item's text is saved. */
    public synchronized boolean contains(QueryItem item) {
        return items().contains(item);
    }

    /** The saved entry with the item's text, or null. */
    public synchronized QueryItem find(QueryItem item) {
        // This returns the stored instance, which carries the saved name, rather than the equal
        // item that was passed in.
        int index = items().indexOf(item);
        return index < 0 ? null : items().get(index);
    }

    /** Saves the changed name of a saved entry. */
    public synchronized void rename(QueryItem item, String name) {
        // The name is set on the object passed in, so only a stored instance changes what is
        // saved.
        item.setName(name);
        save();
    }
}
