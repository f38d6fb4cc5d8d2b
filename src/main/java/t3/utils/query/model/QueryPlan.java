package t3.utils.query.model;

import org.bson.Document;

import app.utils.connman.Connection;

/** A find query on one collection as the tab runs it: what Query Code shows and Explain explains. */
public class QueryPlan {

    private final Connection connection;
    private final FindQuery query;

    public QueryPlan(Connection connection, FindQuery query) {
        this.connection = connection;
        this.query = query;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return query.getDatabaseName();
    }

    public String getCollectionName() {
        return query.getCollectionName();
    }

    public Document getFilter() {
        return query.getFilter() == null ? new Document() : query.getFilter();
    }

    public Document getProjection() {
        return query.getProjection() == null ? new Document() : query.getProjection();
    }

    public Document getSort() {
        return query.getSort() == null ? new Document() : query.getSort();
    }

    public int getSkip() {
        return query.getSkip();
    }

    public int getLimit() {
        return query.getLimit();
    }
}
