package t3.eldanex.gui.history;

/**
 * The kinds of query tabs, each with the key its state and history are stored under.
 */
public enum TabKind {
    COLLECTION("collection"),
    SQLTAB("sql");

    /**
     * The key this kind's state and history are stored under, for example "sql".
     */
    private final String storeKey;

    TabKind(String storeKey) {
        this.storeKey = storeKey;
    }

    public String getStoreKey() {
        return storeKey;
    }
}
