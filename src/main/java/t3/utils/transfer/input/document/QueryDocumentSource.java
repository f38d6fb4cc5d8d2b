/*
 * Builds a driver find from a FindQuery's database, collection, filter, skip, limit, projection
 * and sort, and hands it to MongoCursors. count sizes the same result with countDocuments and then
 * applies skip and limit itself.
 */
package t3.utils.transfer.input.document;

import com.mongodb.ReadPreference;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import org.bson.Document;

import app.utils.connman.Connection;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.executor.ExecutorHandle;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.importexport.source.DataSource;

/**
 * Reads the result of a find query. A sampling read (previews and schema scans) may be served by a
 * secondary.
 */
public class QueryDocumentSource implements DataSource {

    private final ClientConnection client;
    private final FindQuery query;
    private final boolean sample;

    public QueryDocumentSource(ClientConnection client, FindQuery query, boolean sample, boolean updateSchema) {
        this.client = client;
        this.query = query;
        this.sample = sample;
    }

    public QueryDocumentSource(Connection connection, FindQuery query, boolean sample, boolean updateSchema) {
        this(() -> connection, query, sample, updateSchema);
    }

    public FindQuery getQuery() {
        return query;
    }

    private MongoCollection<Document> collection() {
        MongoCollection<Document> collection = client.getConnection().getDatabase(query.getDatabaseName()).getCollection(query.getCollectionName());
        // Only sampling reads may go to a secondary; other reads keep the collection's own read
        // preference.
        return sample ? collection.withReadPreference(ReadPreference.secondaryPreferred()) : collection;
    }

    private Document filter() {
        // A null filter becomes an empty document, which matches every document.
        return query.getFilter() == null ? new Document() : query.getFilter();
    }

    @Override
    public DocumentCursor getCursor() {
        FindIterable<Document> find = collection().find(filter()).skip(query.getSkip()).limit(query.getLimit());
        // Projection and sort are set only when they are present and non-empty.
        if (query.getProjection() != null && !query.getProjection().isEmpty()) {
            find.projection(query.getProjection());
        }
        if (query.getSort() != null && !query.getSort().isEmpty()) {
            find.sort(query.getSort());
        }
        // The no-timeout flag comes only from an ExecutorHandle's context; a plain connection
        // lambda never sets it.
        if (client instanceof ExecutorHandle && ((ExecutorHandle) client).getContext().isNoCursorTimeout()) {
            find.noCursorTimeout(true);
        }
        return MongoCursors.of(find);
    }

    @Override
    public long count() {
        long count = collection().countDocuments(filter());
        // countDocuments ignores skip and limit, so they are applied here: 120 matches with skip
        // 50 and limit 30 give max(0, 70) = 70, then min(70, 30) = 30. A limit of 0 or less leaves
        // the count at 70.
        count = Math.max(0, count - query.getSkip());
        return query.getLimit() > 0 ? Math.min(count, query.getLimit()) : count;
    }

    @Override
    public String getDisplayString() {
        return query.getDatabaseName() + "." + query.getCollectionName();
    }
}
