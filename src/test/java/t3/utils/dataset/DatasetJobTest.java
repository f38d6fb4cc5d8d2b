/*
 * Migrates a small MariaDB table into an in-memory MongoDB collection through DatasetJob.runUnit.
 * It needs a MariaDB server on the local port 3306 with a t3test database and user. The table,
 * provider, server and client are created once for the class and removed after it, while the
 * target collection is dropped before each test so counts start from zero. The unit helper builds
 * an ImportUnit from the table's dataset tree, aimed at shop.items, and each test runs it with a
 * different mode, a row limit, or after a save to a map and back.
 */
package t3.utils.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.sqlnosql.SqlUtils;
import t3.sqlnosql.TableRef;
import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.ai.query.SqlDataSource;
import t3.utils.export.ExportInsertionMethod;

/** SQL to MongoDB migration of a MariaDB table: documents written with each insertion mode, and the saved job read back. */
class DatasetJobTest {
    /**
     * provider, server and client live for the whole class; target is fetched again before each
     * test.
     */
    private static MetadataProvider provider;
    private static MongoServer server;
    private static MongoClient client;
    private MongoCollection<Document> target;

    @BeforeAll
    static void start() throws Exception {
        provider = new MetadataProvider(new SqlConnectionConfig(UUID.randomUUID(), "test",
                "jdbc:mariadb://127.0.0.1:3306/t3test", "t3test", "t3test"));
        Connection c = provider.connect();
        try (Statement s = c.createStatement()) {
            // Dropping first lets a run start over after an earlier run stopped before its
            // cleanup.
            s.execute("drop table if exists a9_item");
            s.execute("create table a9_item (id int primary key, label varchar(20), price decimal(6,2))");
            // Row 3 has a null price, and the decimal(6,2) column stores row 2's price 3 as 3.00.
            s.execute("insert into a9_item values (1, 'pen', 1.50), (2, 'ink', 3), (3, 'pad', null)");
        }
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://" + address.getHostString() + ":" + address.getPort());
    }

    @AfterAll
    static void stop() throws Exception {
        try (Statement s = provider.connect().createStatement()) {
            s.execute("drop table a9_item");
        }
        provider.close();
        client.close();
        server.shutdown();
    }

    @BeforeEach
    void emptyTarget() {
        target = client.getDatabase("shop").getCollection("items");
        // Dropping before each test makes every count start at zero; the next write creates the
        // collection again.
        target.drop();
    }

    private static ImportUnit unit(ExportInsertionMethod mode) {
        // Looks the table up by name among those the provider lists; get() throws if it is not
        // there.
        TableRef item = SqlUtils.listTables(provider).stream()
                .filter(t -> t.getTableName().equals("a9_item")).findFirst().get();
        ImportUnit unit = new ImportUnit();
        // The tree built from the table's metadata sets the document shape: the primary key
        // becomes _id and each column a field, as the first test shows.
        unit.setTree(new DatasetTreeBuilder(new DatasetCache(provider)).buildTree(item));
        unit.setTargetDatabase("shop");
        unit.setTargetCollection("items");
        unit.setInsertionMode(mode);
        return unit;
    }

    private List<Document> documents() {
        // Sorted by _id, so index 0 is id 1 and index 2 is id 3.
        return target.find().sort(new Document("_id", 1)).into(new ArrayList<>());
    }

    @Test
    void rowsBecomeDocumentsKeyedByThePrimaryKey() throws Exception {
        DatasetJob.runUnit(unit(ExportInsertionMethod.INSERT), provider, target, SqlDataSource.NO_LIMIT);
        List<Document> docs = documents();
        assertEquals(3, docs.size());
        // The key column is kept as a field too; DECIMAL becomes Decimal128 by the default mapping.
        assertEquals(Document.parse("{_id: 1, id: 1, label: 'pen', price: NumberDecimal('1.50')}"), docs.get(0));
        // get also returns null for an absent field, so this passes whether the null price is
        // stored or left out.
        assertEquals(null, docs.get(2).get("price"));
    }

    @Test
    void insertSkipsExistingIdsOverwriteReplacesThemDropStartsAfresh() throws Exception {
        // _id 1 collides with row 1, while _id 9 matches no row.
        target.insertOne(Document.parse("{_id: 1, label: 'old'}"));
        target.insertOne(Document.parse("{_id: 9, label: 'other'}"));

        // INSERT leaves _id 1 as it is and adds rows 2 and 3: two existing plus two new gives 4.
        DatasetJob.runUnit(unit(ExportInsertionMethod.INSERT), provider, target, SqlDataSource.NO_LIMIT);
        assertEquals(4, target.countDocuments());
        assertEquals("old", documents().get(0).get("label"));

        // OVERWRITE_EXISTING replaces _id 1 with the row's values; the count stays 4 because _id 9
        // remains.
        DatasetJob.runUnit(unit(ExportInsertionMethod.OVERWRITE_EXISTING), provider, target, SqlDataSource.NO_LIMIT);
        assertEquals(4, target.countDocuments());
        assertEquals("pen", documents().get(0).get("label"));

        // DROP_EXISTING_COLLECTION clears the collection first, so _id 9 is gone and only the 3
        // rows remain.
        DatasetJob.runUnit(unit(ExportInsertionMethod.DROP_EXISTING_COLLECTION), provider, target, SqlDataSource.NO_LIMIT);
        assertEquals(3, target.countDocuments());
    }

    @Test
    void rowLimitCapsTheDocumentsWritten() throws Exception {
        // A limit of 2 stops after two of the three rows.
        DatasetJob.runUnit(unit(ExportInsertionMethod.INSERT), provider, target, 2);
        assertEquals(2, target.countDocuments());
    }

    @Test
    void savedJobReadsBackWithItsUnits() throws Exception {
        DatasetJob job = new DatasetJob();
        job.setConnectionId(provider.getConnectionConfig().getId());
        job.setDatabaseName("t3test");
        job.addUnit(unit(ExportInsertionMethod.OVERWRITE_EXISTING));
        Map saved = job.toMap(true);

        DatasetJob read = DatasetJob.fromMap(saved);
        assertEquals(job.getId(), read.getId());
        assertEquals(job.getConnectionId(), read.getConnectionId());
        assertEquals(1, read.getUnits().size());
        ImportUnit unit = read.getUnits().get(0);
        assertEquals(ExportInsertionMethod.OVERWRITE_EXISTING, unit.getInsertionMode());
        assertEquals("items", unit.getTargetCollection());

        // The read-back unit still runs: OVERWRITE_EXISTING on the empty target writes all three
        // rows.
        DatasetJob.runUnit(unit, provider, target, SqlDataSource.NO_LIMIT);
        assertEquals(3, target.countDocuments());
    }
}
