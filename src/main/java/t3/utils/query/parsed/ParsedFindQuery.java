package t3.utils.query.parsed;

/**
 * A find query read from shell text: its collection, filter, projection and sort as JSON, skip
 * and limit.
 */
public class ParsedFindQuery {

    private final String collectionName;
    private final String query;
    private final String projection;
    private final String sort;
    private final int skip;
    private final int limit;

    public ParsedFindQuery(String collectionName, String query, String projection, String sort, int skip, int limit) {
        this.collectionName = collectionName;
        this.query = query;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getQuery() {
        return query;
    }

    public String getProjection() {
        return projection;
    }

    public String getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }
}
