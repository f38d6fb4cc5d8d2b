/*
 * Adapts a driver find result to a DocumentCursor, converting each BSON document as it is read.
 */
package t3.utils.transfer.input.document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCursor;

import t3.utils.document.Document;

/**
 * Turns a driver query into a cursor over the program's documents.
 */
public final class MongoCursors {

    private MongoCursors() {
    }

    public static DocumentCursor of(FindIterable<org.bson.Document> iterable) {
        MongoCursor<org.bson.Document> cursor = iterable.iterator();
        return new DocumentCursor() {
            @Override
            public boolean hasNext() {
                // The driver cursor is closed as soon as it reports no more results, so reading to
                // the end releases it without a separate close.
                boolean more = cursor.hasNext();
                if (!more) {
                    cursor.close();
                }
                return more;
            }

            @Override
            public Document next() {
                return Document.fromBson(cursor.next());
            }
        };
    }
}
