/*
 * Reads every document of the collection the config names through one find cursor, optionally
 * sorted by _id, and hands each, converted from BSON, to the consumer in cursor order.
 */
package t3.utils.importexport.pipeline.task;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.function.Consumer;

import app.utils.connman.Connection;
import t3.utils.document.Document;
import t3.utils.exports.config.ExportConfig;

/**
 * Reads the collection an {@link ExportConfig} names, up to its limit.
 */
public class DefaultImportExportTask implements ImportExportTask
{
    private final Connection connection;
    private final ExportConfig config;
    private final boolean noCursorTimeout;
    private final boolean orderById;

    public DefaultImportExportTask( Connection connection, ExportConfig config, boolean noCursorTimeout, boolean orderById )
    {
        this.connection = connection;
        this.config = config;
        this.noCursorTimeout = noCursorTimeout;
        this.orderById = orderById;
    }

    /**
     * Looked up on each call from the database and collection names in the config.
     */
    private MongoCollection<org.bson.Document> collection()
    {
        return connection.getDatabase( config.getDatabase() ).getCollection( config.getCollection() );
    }

    @Override
    public String getDisplayString()
    {
        return config.getDatabase() + "." + config.getCollection();
    }

    @Override
    public void readDocuments( Consumer<Document> consumer )
    {
        // The limit comes from the config, and the driver treats a limit of 0 as no limit;
        // noCursorTimeout asks the server not to close an idle cursor during a long read.
        FindIterable<org.bson.Document> find = collection().find().noCursorTimeout( noCursorTimeout ).limit( config.getLimit() );
        if ( orderById )
        {
            // Sorting by ascending _id gives the same order on every run.
            find.sort( new org.bson.Document( "_id", 1 ) );
        }
        // try-with-resources closes the cursor also when the consumer throws, e.g. the "Cancelled"
        // exception of a cancelled pipeline.
        try ( MongoCursor<org.bson.Document> cursor = find.iterator() )
        {
            while ( cursor.hasNext() )
            {
                consumer.accept( Document.fromBson( cursor.next() ) );
            }
        }
    }
}
