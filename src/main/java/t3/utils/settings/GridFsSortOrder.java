package t3.utils.settings;

/**
 * The order in which the files of a GridFS bucket are listed, by their id.
 */
public enum GridFsSortOrder {
    /**
     * The number is the sort direction on the id field: 1 ascending, -1 descending.
     */
    ASCENDING(1), DESCENDING(-1);

    private final int sort;

    GridFsSortOrder(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }
}
