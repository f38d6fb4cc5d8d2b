/*
 * Pairs each kind of query file with a display name and its file-dialog filters, in the order they
 * are offered; both kinds end with an "All files" filter that matches any name.
 */
package mongo.utils;

/**
 * The query files that can be opened into an export source.
 */
public enum QueryFileType {
    FIND_QUERY("Find Query", new QueryFileFilter("JavaScript file", "*.js"), new QueryFileFilter("All files", "*")),
    AGGREGATION_QUERY("Aggregation Query", new QueryFileFilter("JavaScript file", "*.js"), new QueryFileFilter("JSON file", "*.json"),
            new QueryFileFilter("All files", "*"));

    private final String name;
    private final QueryFileFilter[] filters;

    QueryFileType(String name, QueryFileFilter... filters) {
        this.name = name;
        this.filters = filters;
    }

    public String getName() {
        return name;
    }

    /**
     * The array is the stored one, not a copy.
     */
    public QueryFileFilter[] getFilters() {
        return filters;
    }
}
