/*
 * Holds the SQL query bookmarks as one shared ItemProvider, backed by the file name passed to its
 * superclass.
 */
package t3.eldanex.gui.sqltab;

import t3.eldanex.gui.history.ItemProvider;

/**
 * The bookmarked SQL queries of SQL tabs.
 */
public final class BookmarkStore extends ItemProvider {

    private static BookmarkStore instance;

    private BookmarkStore() {
        super("sql-bookmarks.xml");
    }

    /**
     * Created lazily on first use; synchronized so that concurrent first calls still share a
     * single instance.
     */
    public static synchronized BookmarkStore getInstance() {
        if (instance == null) {
            instance = new BookmarkStore();
        }
        return instance;
    }
}
