package mongo.utils;

import java.util.List;

import org.bson.Document;

import t3.utils.docs.model.DocsModel;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.MongoQuery;

/**
 * One page of the documents a query found, with where the page starts, how many documents the
 * query matches (-1 when not counted) and which run produced it.
 */
public class QueryResult {

    private final MongoQuery query;
    /**
     * Filled by setDocuments in the constructor.
     */
    private final DocsModel documents = new DocsModel(0);
    private final int skip;
    private final long total;
    private final long operationId;

    public QueryResult(MongoQuery query, List<Document> documents, int skip, long total, long operationId) {
        this.query = query;
        this.documents.setDocuments(documents);
        this.skip = skip;
        // -1 when the matches were not counted.
        this.total = total;
        this.operationId = operationId;
    }

    public MongoQuery getQuery() {
        return query;
    }

    /** The documents of the page. */
    public DocsModel getResultSet() {
        return documents;
    }

    /**
     * Same model as getResultSet.
     */
    public DocsModel getSource() {
        return documents;
    }

    public int getSkip() {
        return skip;
    }

    public long getTotal() {
        return total;
    }

    public boolean isEmpty() {
        return documents.getDocuments().isEmpty();
    }

    public boolean hasProjection() {
        // Only a FindQuery can have a projection; any other query reports false.
        return query instanceof FindQuery && ((FindQuery) query).hasProjection();
    }

    /** True when the run with that id produced the result. */
    public boolean belongsTo(long operationId) {
        // Compares against the id given at construction, so a result from a different run can be
        // told apart.
        return this.operationId == operationId;
    }
}
