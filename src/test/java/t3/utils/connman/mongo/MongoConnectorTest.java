/*
 * Exercises MongoConnector against a fresh in-memory MongoDB server started before each test and
 * shut down after it. The tests cover connecting, refreshing database names, building the database
 * tree with its GridFS bucket folder, disconnecting with listeners told, collecting collection
 * statistics, and the error text of failed connects. The shared config points at the server's
 * bound port under the name local, which the failure message is expected to quote.
 */
package t3.utils.connman.mongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionType;
import app.utils.connman.NullCallback;
import mongo.utils.StatsReport;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.ConnectionNode;
import t3.utils.opentree.DatabaseNode;

class MongoConnectorTest {

    private MongoServer server;
    private ConnectionConfig config;

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        config = ConnectionConfig.createBlank();
        config.setName("local");
        config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
        config.setTimeouts(3000, 0, 3000, 0);
    }

    @AfterEach
    void stop() {
        server.shutdownNow();
    }

    @Test
    void connectsListsTheTreeAndDisconnects() throws Exception {
        // NullCallback collects a log, into which the connect is expected to write Connected.
        NullCallback callback = new NullCallback();
        Connection connection = MongoConnector.getInstance().connectWithCallback(config, callback);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1));
        // Empty fs.files and fs.chunks collections give shop a GridFS bucket named fs beside
        // orders.
        connection.getDatabase("shop").getCollection("fs.files").insertOne(new Document());
        connection.getDatabase("shop").getCollection("fs.chunks").insertOne(new Document());
        // refreshDatabaseNames reports success by returning true.
        assertTrue(MongoConnector.getInstance().refreshDatabaseNames(connection, false));
        assertTrue(callback.getLog().contains("Connected"));
        assertTrue(connection.isConnected());

        DatabaseNode db = new ConnectionNode(connection).findDatabase("shop");
        // A found database starts with its collections not loaded; loadFolders below loads them.
        assertFalse(db.isCollectionsLoaded());
        // The names come back in name order, bucket collections included, though they were
        // inserted as orders, fs.files, fs.chunks.
        assertEquals(List.of("fs.chunks", "fs.files", "orders"), connection.loadCollectionNames("shop", false, true));
        // The folder callback does nothing; the assertions right after rely on the load having
        // finished when the call returns.
        db.loadFolders(folder -> { });
        assertEquals(List.of("fs.chunks", "fs.files", "orders"),
                db.getCollections().stream().map(CollectionNode::getName).collect(java.util.stream.Collectors.toList()));
        // The bucket folder lists fs, the prefix shared by fs.files and fs.chunks.
        assertEquals("fs", db.getBucketsFolder().getItems().get(0).getName());

        AtomicBoolean closed = new AtomicBoolean();
        // The listener runs during disconnect, so closed is already true when that call returns.
        connection.addListener(c -> closed.set(true));
        MongoConnector.getInstance().disconnect(connection);
        assertTrue(closed.get());
        assertFalse(connection.isConnected());
    }

    @Test
    void reportsTheStatisticsOfEachCollection() throws Exception {
        Connection connection = MongoConnector.getInstance().connect(config);
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("a", 1), new Document("a", 2)));
        CompletableFuture<StatsReport> done = new CompletableFuture<>();
        // listCollectionDetails reports through callbacks, so the future carries the report or the
        // error back to the test thread; the success callback is a function and returns null here.
        MongoConnector.getInstance().listCollectionDetails(connection, "shop", report -> {
            done.complete(report);
            return null;
        }, e -> done.completeExceptionally((Throwable) e));

        // Waits at most ten seconds; an error passed to the failure callback is rethrown here
        // wrapped in ExecutionException.
        StatsReport report = done.get(10, TimeUnit.SECONDS);
        // The single row is named (1) {orders}, and its Count value holds the two inserted
        // documents.
        assertEquals("(1) {orders}", report.getDocuments().get(0).getName());
        assertEquals(2, ((Number) report.getDocuments().get(0).getValue("Count")).intValue());
        MongoConnector.getInstance().disconnect(connection);
    }

    /** Straight to one member (no DNS here): with the set name the driver wants a member of set rs0, not the stand-in. */
    @Test
    void dnsSeedlistHandsItsReplicaSetNameToTheDriver() {
        // The SRV host is never looked up: connectChecked is handed the local server as the member
        // to use, and the 500 ms timeouts keep the failure quick.
        config.setConnectionType(ConnectionType.DNS_SEEDLIST);
        config.setSrvHost("cluster.example.net");
        config.setReplicaSetName("rs0");
        config.setTimeouts(500, 0, 500, 0);
        ConnectionException e = assertThrows(ConnectionException.class, () -> MongoConnector.getInstance()
                .connectChecked(config, null, new ConnectionEntry("127.0.0.1", server.getLocalAddress().getPort())));
        // The driver's timeout message shows a replica-set cluster with no servers, the view it
        // reports when given the set name rs0.
        assertTrue(e.getMessage().contains("Client view of cluster state is {type=REPLICA_SET, servers=[]"), e.getMessage());
    }

    @Test
    void failedConnectNamesTheConnection() {
        // Stopping the server first makes the connect fail, and the short timeouts keep the wait
        // brief.
        server.shutdownNow();
        config.setTimeouts(500, 0, 500, 0);
        ConnectionException e = assertThrows(ConnectionException.class, () -> MongoConnector.getInstance().connect(config));
        // The message opens with the connection's name in quotes, here local from the setup.
        assertTrue(e.getMessage().startsWith("Connection \"local\""), e.getMessage());
    }
}
