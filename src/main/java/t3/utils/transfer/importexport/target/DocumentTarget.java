/*
 * Collects one write model per document and sends them to the collection in unordered bulk writes
 * of up to 1000, with the last partial batch sent on finish. start must run first: it resolves the
 * collection and, for the drop method, drops it. Duplicate-key errors from a bulk write are
 * ignored, so plain inserts leave documents that are already present in place.
 */
package t3.utils.transfer.importexport.target;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.bulk.BulkWriteError;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import org.bson.Document;

import t3.utils.connman.client.ClientConnection;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.importexport.pipeline.sink.DocumentSink;
import t3.utils.importexport.pipeline.sink.WriteOptions;

/**
 * Writes documents into a collection in batches, following the insertion method.
 */
public class DocumentTarget implements DocumentSink {

    private static final int BATCH_SIZE = 1000;
    /**
     * MongoDB's error code for a duplicate key.
     */
    private static final int DUPLICATE_KEY = 11000;

    private final ClientConnection client;
    private final String databaseName;
    private final String collectionName;
    private final ExportInsertionMethod insertionMethod;
    private final List<WriteModel<Document>> batch = new ArrayList<>();
    private MongoCollection<Document> collection;

    public DocumentTarget(ClientConnection client, String databaseName, String collectionName, ExportInsertionMethod insertionMethod) {
        this.client = client;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.insertionMethod = insertionMethod;
    }

    @Override
    public void start() {
        collection = client.getConnection().getDatabase(databaseName).getCollection(collectionName);
        if (insertionMethod == ExportInsertionMethod.DROP_EXISTING_COLLECTION) {
            collection.drop();
        }
    }

    @Override
    public void write(t3.utils.document.Document document, WriteOptions options) {
        Document bson = document.toBson();
        Object id = bson.get("_id");
        // Overwrite replaces by _id with upsert, so a missing document is inserted. A document
        // without _id falls back to a plain insert, as do the other methods.
        if (insertionMethod == ExportInsertionMethod.OVERWRITE_EXISTING && id != null) {
            batch.add(new ReplaceOneModel<>(Filters.eq("_id", id), bson, new ReplaceOptions().upsert(true)));
        } else {
            batch.add(new InsertOneModel<>(bson));
        }
        // With 2500 documents, batches go out on the 1000th and 2000th writes, and the last 500 go
        // out on finish.
        if (batch.size() >= BATCH_SIZE) {
            flush();
        }
    }

    @Override
    public void finish(WriteOptions options) {
        flush();
    }

    /** Documents whose _id already exists are skipped; any other write error fails the transfer. */
    private void flush() {
        if (batch.isEmpty()) {
            return;
        }
        try {
            // Unordered, so the server still tries the rest of the batch after one document fails.
            collection.bulkWrite(new ArrayList<>(batch), new BulkWriteOptions().ordered(false));
        } catch (MongoBulkWriteException e) {
            for (BulkWriteError error : e.getWriteErrors()) {
                // A single error with any other code rethrows the whole exception.
                if (error.getCode() != DUPLICATE_KEY) {
                    throw e;
                }
            }
        } finally {
            // Cleared even on failure, so a batch is never sent twice.
            batch.clear();
        }
    }

    @Override
    public void close() {
        // Models not yet flushed are dropped here; only finish writes them.
        batch.clear();
    }
}
