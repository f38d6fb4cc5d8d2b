/*
 * Writes documents into a collection through bulk writes of at most 500 operations. start connects
 * and, for DROP_EXISTING_COLLECTION, drops the collection; write queues one model per document and
 * sends the queue when asked to flush or when it is full; finish sends the rest; close throws away
 * anything not sent. start must run before write, as the collection is only looked up there.
 */
package t3.utils.importexport.pipeline.sink;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.document.Document;
import t3.utils.export.ExportInsertionMethod;

/**
 * Writes documents into a collection in bulks: dropping it first for DROP_EXISTING_COLLECTION,
 * replacing documents with the same _id for OVERWRITE_EXISTING, inserting otherwise.
 */
public class CollectionSink implements DocumentSink
{
    /**
     * Size of a full bulk: 1,234 documents go out as bulks of 500, 500 and 234, the last by
     * finish.
     */
    private static final int BULK_SIZE = 500;

    private final ConnectionHandle handle;
    private final String database;
    private final String collectionName;
    private final ExportInsertionMethod method;
    /**
     * Models not yet sent; emptied after every bulk that succeeds.
     */
    private final List<WriteModel<org.bson.Document>> pending = new ArrayList<>();
    private MongoCollection<org.bson.Document> collection;

    public CollectionSink( ConnectionHandle handle, String database, String collection, ExportInsertionMethod method )
    {
        this.handle = handle;
        this.database = database;
        this.collectionName = collection;
        this.method = method;
    }

    @Override
    public void start()
    {
        try
        {
            collection = handle.connect().getDatabase( database ).getCollection( collectionName );
        }
        catch ( Exception e )
        {
            // A failed connection is rethrown with the namespace in the message, so the collection
            // is never left unset silently.
            throw new IllegalStateException( "Cannot connect to the target of " + database + "." + collectionName, e );
        }
        if ( method == ExportInsertionMethod.DROP_EXISTING_COLLECTION )
        {
            // Dropped before any write, so the collection ends up holding only the documents
            // written through this sink.
            collection.drop();
        }
    }

    @Override
    public void write( Document document, WriteOptions opts )
    {
        org.bson.Document bson = document.toBson();
        Object id = bson.get( "_id" );
        // Only OVERWRITE_EXISTING with an _id present becomes an upserting replace matched on that
        // _id; a document without _id is inserted even in that mode.
        pending.add( id != null && method == ExportInsertionMethod.OVERWRITE_EXISTING
                ? new ReplaceOneModel<>( new org.bson.Document( "_id", id ), bson, new ReplaceOptions().upsert( true ) )
                : new InsertOneModel<>( bson ) );
        if ( opts.isFlush() || pending.size() >= BULK_SIZE )
        {
            flush();
        }
    }

    @Override
    public void finish( WriteOptions opts )
    {
        flush();
    }

    private void flush()
    {
        if ( !pending.isEmpty() )
        {
            // A copy is handed to bulkWrite so clearing the queue afterwards cannot touch the list
            // it got; when bulkWrite throws, the queue is kept and close clears it.
            collection.bulkWrite( new ArrayList<>( pending ) );
            pending.clear();
        }
    }

    @Override
    public void close()
    {
        // Unsent models are dropped, e.g. after a failed write, rather than sent on close.
        pending.clear();
    }
}
