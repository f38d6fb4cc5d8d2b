package t3.utils.collectionview;

import t3.eldanex.gui.history.HistoryStore;

/**
 * The history of the find queries run in collection tabs.
 */
final class QueryHistory extends HistoryStore {

    private static QueryHistory instance;

    private QueryHistory() {
        // The history is kept in query-history.xml; 500 is handed to HistoryStore.
        super("query-history.xml", 500);
    }

    /**
     * Synchronized so that concurrent first calls create only one history.
     */
    static synchronized QueryHistory getInstance() {
        if (instance == null) {
            instance = new QueryHistory();
        }
        return instance;
    }
}
