package t3.eldanex.gui.sqltab;

import java.time.Instant;

import t3.eldanex.gui.history.QueryItem;

/**
 * A SQL query in the history or the bookmarks of the SQL tabs.
 */
final class SqlItem extends QueryItem {

    /**
     * The query text and its creation time; nothing is added to QueryItem here.
     */
    SqlItem(String text, Instant created) {
        super(text, created);
    }
}
