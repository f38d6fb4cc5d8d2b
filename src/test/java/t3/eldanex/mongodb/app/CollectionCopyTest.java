/*
 * Checks CollectionCopy.copyViewOrIndexes against an in-memory MongoDB server. The source
 * collection holds only a unique index on sku. The test copies into a collection of another
 * database on the same connection, then reads the target's indexes back to compare key and
 * uniqueness.
 */
package t3.eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.model.IndexOptions;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.NullCallback;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;

class CollectionCopyTest {

    /**
     * JUnit makes a new test instance per test method, so each test binds its own server, and the
     * AfterEach method shuts it down.
     */
    private final MongoServer server = new MongoServer(new MemoryBackend());

    @AfterEach
    void stop() {
        server.shutdownNow();
    }

    @Test
    void pastedCollectionGetsTheSourceIndexesButNotId() throws Exception {
        InetSocketAddress address = server.bind();
        ConnectionConfig config = ConnectionConfig.createBlank();
        config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
        config.setTimeouts(3000, 0, 3000, 0);
        Connection conn = MongoConnector.getInstance().connectWithCallback(config, new NullCallback());
        // No documents are inserted; the source has only the default _id index and this one, which
        // MongoDB names sku_1 by default.
        conn.getDatabase("shop").getCollection("orders").createIndex(new Document("sku", 1), new IndexOptions().unique(true));

        // For a plain collection the method is expected to return false while still creating the
        // indexes.
        assertFalse(CollectionCopy.copyViewOrIndexes(conn, "shop", "orders", conn, "backup", "orders2"));

        List<Document> indexes = conn.getDatabase("backup").getCollection("orders2").listIndexes().into(new ArrayList<>());
        // Looked up by its default name; orElseThrow fails the test if the index was not copied.
        Document sku = indexes.stream().filter(i -> "sku_1".equals(i.getString("name"))).findFirst().orElseThrow();
        assertEquals(new Document("sku", 1), sku.get("key", Document.class));
        // Defaults to false when the option is absent, so only a copied unique flag passes.
        assertTrue(sku.getBoolean("unique", false));
        conn.close();
    }
}
