/*
 * Reads the documents that match a query's filter from one collection as a DataSource. If removal
 * after copy is set before getCursor runs, getCursor first records the matching _ids. commit later
 * deletes those documents in one bulk write.
 */
package t3.utils.transfer.importexport.source;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.DeleteOneModel;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.client.ClientConnection;
import t3.utils.query.model.QueryDefinition;
import t3.utils.transfer.input.document.DocumentCursor;
import t3.utils.transfer.input.document.MongoCursors;

/**
 * Reads the documents of a collection that match a filter. When the documents are moved rather
 * than copied, commit removes them from the source.
 */
public class CollectionDataSource implements DataSource {

    private final ClientConnection client;
    private final QueryDefinition query;
    private final boolean noCursorTimeout;
    private final boolean countTotal;
    private boolean removeAfterCopy;
    /**
     * getCursor fills this only when removal is on, so it stays null until then.
     */
    private List<Object> idsToRemove;

    public CollectionDataSource(ClientConnection client, QueryDefinition query, boolean noCursorTimeout, boolean countTotal) {
        this.client = client;
        this.query = query;
        this.noCursorTimeout = noCursorTimeout;
        this.countTotal = countTotal;
    }

    public void setRemoveAfterCopy(boolean removeAfterCopy) {
        this.removeAfterCopy = removeAfterCopy;
    }

    private MongoCollection<Document> collection() {
        return client.getConnection().getDatabase(query.getDatabaseName()).getCollection(query.getCollectionName());
    }

    @Override
    public DocumentCursor getCursor() {
        if (removeAfterCopy) {
            idsToRemove = new ArrayList<>();
            // The ids are collected before the read cursor opens. A document that starts matching
            // after this pass is copied but left in the source.
            for (Document doc : collection().find(query.getFilter()).projection(new Document("_id", 1)).noCursorTimeout(noCursorTimeout)) {
                idsToRemove.add(doc.get("_id"));
            }
        }
        return MongoCursors.of(collection().find(query.getFilter()).noCursorTimeout(noCursorTimeout));
    }

    @Override
    public long count() {
        // -1 reports an unknown total when countTotal is off.
        return countTotal ? collection().countDocuments(query.getFilter()) : -1;
    }

    @Override
    public void commit() {
        // Nothing is deleted if getCursor never ran with removal on or matched no documents, so
        // bulkWrite never gets an empty list.
        if (removeAfterCopy && idsToRemove != null && !idsToRemove.isEmpty()) {
            List<DeleteOneModel<Document>> deletes = new ArrayList<>();
            for (Object id : idsToRemove) {
                // Because each delete repeats the filter, a document that changed and no longer
                // matches stays in place.
                deletes.add(new DeleteOneModel<>(Filters.and(query.getFilter(), Filters.eq("_id", id))));
            }
            collection().bulkWrite(deletes);
        }
    }

    @Override
    public String getDisplayString() {
        // For example, database shop and collection orders give "shop.orders".
        return query.getDatabaseName() + "." + query.getCollectionName();
    }
}
