/*
 * Lazily created singleton over the item provider stored in query-bookmarks.xml. Its methods give
 * bookmark names to the inherited contains, find and add.
 */
package t3.utils.collectionview;

import t3.eldanex.gui.history.ItemProvider;
import t3.eldanex.gui.history.QueryItem;

/**
 * The bookmarked find queries of collection tabs.
 */
final class BookmarkStore extends ItemProvider {

    private static BookmarkStore instance;

    private BookmarkStore() {
        super("query-bookmarks.xml");
    }

    /**
     * Synchronized so that callers asking at the same time still share one instance and one
     * backing file.
     */
    static synchronized BookmarkStore getInstance() {
        if (instance == null) {
            instance = new BookmarkStore();
        }
        return instance;
    }

    boolean isBookmarked(QueryItem item) {
        return contains(item);
    }

    QueryItem getBookmark(QueryItem item) {
        return find(item);
    }

    void addBookmark(QueryItem item) {
        add(item);
    }
}
