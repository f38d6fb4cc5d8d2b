package t3.eldanex.gui.sqltab;

/**
 * The history of the SQL queries run in SQL tabs.
 */
public final class HistoryStore extends t3.eldanex.gui.history.HistoryStore {

    private static HistoryStore instance;

    private HistoryStore() {
        // The history is kept in sql-history.xml, separately from the bookmarks.
        super("sql-history.xml", 500);
    }

    /**
     * Created lazily and only once; synchronized so concurrent callers share one instance.
     */
    public static synchronized HistoryStore getInstance() {
        if (instance == null) {
            instance = new HistoryStore();
        }
        return instance;
    }
}
