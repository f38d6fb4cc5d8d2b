/*
 * Runs SqlImportUnit from a MariaDB table into an in-memory MongoDB server. Both connections are
 * registered in the application's stores under a temporary 3t.home, so the unit can find them by
 * id. Setup creates a two-row table once for the class, and the run helper imports the query
 * result into shop.imported with the chosen insertion mode. A separate check shows that toBson
 * turns a CLOB into plain text.
 */
package t3.utils.export.units;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionLocators;
import app.utils.connman.ConnectionManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import mongo.utils.InsertionMode;
import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.sources.SqlImportSource;

/** SQL import of a MariaDB query: a second run skips the rows whose _id exists, an overwrite run replaces them. */
class SqlImportUnitTest {
    /**
     * The 3t.home value before the tests, put back in stop.
     */
    private static final String HOME = System.getProperty("3t.home");
    /**
     * A static TempDir is created once and shared by every test of the class.
     */
    @TempDir
    static Path home;
    private static MongoServer server;
    private static ConnectionConfig mongo;
    private static SqlConnectionConfig sql;

    @BeforeAll
    static void start() throws Exception {
        // Set first, so the application setup and the stores below run against the temporary home.
        System.setProperty("3t.home", home.toString());
        InsertionMode.initializeApp();
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        mongo = ConnectionConfig.createBlank();
        mongo.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
        mongo.setTimeouts(3000, 0, 3000, 0);
        // Registering the MongoDB config in the connection list lets SqlImportUnit look it up by
        // mongo.getId().
        ConnectionManager.getInstance().getConnectionList().add(mongo, -1);
        sql = new SqlConnectionConfig(UUID.randomUUID(), "maria", "jdbc:mariadb://127.0.0.1:3306/t3test", "t3test", "t3test");
        // The SQL config is saved as well, so it can be found by id, both by the statements here
        // and by the unit.
        ConnectionLocators.getInstance().save(sql);
        try (Statement s = ConnectionLocators.getInstance().find(sql.getId()).connect().createStatement()) {
            s.execute("drop table if exists v3_import");
            s.execute("create table v3_import (id int primary key, name varchar(20))");
            // Rows (1, a) and (2, b); the test later changes row 1 to c.
            s.execute("insert into v3_import values (1, 'a'), (2, 'b')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // The table is dropped through the same stored locator the setup used.
        try (Statement s = ConnectionLocators.getInstance().find(sql.getId()).connect().createStatement()) {
            s.execute("drop table v3_import");
        }
        server.shutdownNow();
        // Restores 3t.home to its earlier value, or clears it if there was none.
        if (HOME == null) {
            System.clearProperty("3t.home");
        } else {
            System.setProperty("3t.home", HOME);
        }
    }

    private static void run(ExportInsertionMethod mode) throws Exception {
        // The query renames id to _id, so each row's key decides whether a document already exists
        // in the target.
        new SqlImportUnit(sql.getId(), new SqlImportSource(null, "select id as _id, name from v3_import"), mongo.getId(),
                "shop", "imported", mode).execute();
    }

    @Test
    void rerunSkipsExistingIdsAndOverwriteReplacesThem() throws Exception {
        // The first INSERT creates _id 1 and 2 with the names a and b.
        run(ExportInsertionMethod.INSERT);
        try (Statement s = ConnectionLocators.getInstance().find(sql.getId()).connect().createStatement()) {
            s.execute("update v3_import set name = 'c' where id = 1");
        }
        // After row 1 changes to c, a second INSERT leaves the stored a in place.
        run(ExportInsertionMethod.INSERT);
        InetSocketAddress address = server.getLocalAddress();
        try (var client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort())) {
            MongoCollection<Document> imported = client.getDatabase("shop").getCollection("imported");
            assertEquals("a", imported.find(Filters.eq("_id", 1)).first().getString("name"));
            // OVERWRITE_EXISTING replaces _id 1 with c, and the count stays 2 because no new ids
            // appear.
            run(ExportInsertionMethod.OVERWRITE_EXISTING);
            assertEquals("c", imported.find(Filters.eq("_id", 1)).first().getString("name"));
            assertEquals(2, imported.countDocuments());
        }
    }

    @Test
    void aClobColumnIsImportedAsItsText() throws Exception {
        // toBson reads the CLOB into a String holding its full text.
        assertEquals("long text", SqlImportUnit.toBson(new javax.sql.rowset.serial.SerialClob("long text".toCharArray())));
    }
}
