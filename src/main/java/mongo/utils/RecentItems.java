/*
 * A static, newest-first list of recently opened collections, each stored as an array of type
 * name, database and collection.
 */
package mongo.utils;

import java.util.ArrayList;
import java.util.List;

import t3.utils.ui.tabs.TabItemHost;

/**
 * The collections opened last, newest first, each once per kind of tab.
 */
public final class RecentItems {
    private static final int MAX = 20;
    private static final List<String[]> ITEMS = new ArrayList<>();

    private RecentItems() {
    }

    /**
     * Dropping an equal entry first moves a reopened item to the front; a 21st entry pushes out
     * the oldest, at index 20.
     */
    public static synchronized void add(TabItemHost tab, RecentType type, String database, String collection) {
        ITEMS.removeIf(i -> i[0].equals(type.name()) && i[1].equals(database) && i[2].equals(collection));
        ITEMS.add(0, new String[]{type.name(), database, collection});
        if (ITEMS.size() > MAX) {
            ITEMS.remove(MAX);
        }
    }
}
