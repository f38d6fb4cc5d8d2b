package t3.utils.query.model;

import org.bson.Document;

/** A find query: filter text, projection, sort, skip and limit. */
public class QuerySpec {

    private final String query;
    private final Document projection;
    private final Document sort;
    private final int skip;
    private final int limit;

    public QuerySpec(String query, Document projection, Document sort, int skip, int limit) {
        this.query = query;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    public String getQuery() {
        return query;
    }

    public Document getProjection() {
        return projection;
    }

    public Document getSort() {
        return sort;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }
}
