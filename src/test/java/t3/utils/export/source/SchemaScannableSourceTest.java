/*
 * Starts an in-memory MongoDB server, fills a collection with integer and double scores, and runs
 * SchemaScannableSource.scanSchema over a query source for the whole collection. The scan reports
 * through callbacks, so a CompletableFuture carries the schema or the error to the test thread.
 * The test waits up to 30 seconds, then maps the score field's type to a PostgreSQL column.
 */
package t3.utils.export.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.NullCallback;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.sqlnosql.SqlFormat;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.document.DocumentSchema;
import t3.utils.query.model.FindQuery;
import t3.utils.transfer.input.document.QueryDocumentSource;

/**
 * The schema scan of a SQL export unit: a field holding ints and doubles gets a column type that
 * takes every value.
 */
class SchemaScannableSourceTest {

    @Test
    void mixedNumberFieldGetsDoubleColumn() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        ConnectionConfig config = ConnectionConfig.createBlank();
        config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
        Connection connection = MongoConnector.getInstance().connectWithCallback(config, new NullCallback());
        try {
            // Two ints and one double: 1, 1.5 and 3.
            connection.getDatabase("shop").getCollection("scores").insertMany(List.of(
                    new Document("score", 1), new Document("score", 1.5), new Document("score", 3)));
            CompletableFuture<DocumentSchema> scanned = new CompletableFuture<>();
            new SchemaScannableSource().scanSchema(new QueryDocumentSource(connection, FindQuery.create("shop", "scores"), true, false),
                    (schema, table, count) -> scanned.complete((DocumentSchema) schema), e -> scanned.completeExceptionally((Throwable) e));

            DocumentSchema schema = scanned.get(30, TimeUnit.SECONDS);
            // The merged type maps to DOUBLE PRECISION, which holds 1.5 as well as the integers.
            assertEquals("DOUBLE PRECISION", SqlFormat.POSTGRESQL.columnType(schema.get("score").getType()));
        } finally {
            // Runs in finally, so the connection and the server port are released even when the
            // scan fails.
            connection.close();
            server.shutdownNow();
        }
    }
}
