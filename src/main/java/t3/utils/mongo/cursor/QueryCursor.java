/*
 * Wraps a driver find. sort and limit change the find, and the first hasNext runs the query by
 * opening the driver cursor. Callers must call hasNext before nextDocument, because nextDocument
 * reads from the cursor that hasNext created.
 */
package t3.utils.mongo.cursor;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import org.bson.Document;

import app.utils.connman.Connection;

/**
 * Reads the documents of a collection, sorted and limited as asked; the query runs on the first
 * read.
 */
public final class QueryCursor {
    private final FindIterable<Document> find;
    private MongoCursor<Document> cursor;

    private QueryCursor(FindIterable<Document> find) {
        this.find = find;
    }

    public static QueryCursor create(Connection connection, String database, String collection) {
        return new QueryCursor(connection.getDatabase(database).getCollection(collection).find());
    }

    public QueryCursor sort(Document sort) {
        find.sort(sort);
        return this;
    }

    public QueryCursor limit(int limit) {
        find.limit(limit);
        return this;
    }

    public boolean hasNext() {
        if (cursor == null) {
            // Once the cursor is open, later sort or limit calls no longer change what it returns.
            cursor = find.iterator();
        }
        boolean more = cursor.hasNext();
        if (!more) {
            // Closing at the end frees the server-side cursor without the caller having to close
            // it.
            cursor.close();
        }
        return more;
    }

    public Document nextDocument() {
        return cursor.next();
    }
}
