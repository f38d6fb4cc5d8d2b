package t3.utils.query.model;

import org.bson.Document;

/**
 * A filter on one collection; a null or blank filter matches all documents.
 */
public final class QueryDefinition {

    private final String filter;
    private final String databaseName;
    private final String collectionName;

    private QueryDefinition(String filter, String databaseName, String collectionName) {
        this.filter = filter;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public static QueryDefinition of(String filter, String databaseName, String collectionName) {
        return new QueryDefinition(filter, databaseName, collectionName);
    }

    public Document getFilter() {
        return filter == null || filter.isBlank() ? new Document() : Document.parse(filter);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
