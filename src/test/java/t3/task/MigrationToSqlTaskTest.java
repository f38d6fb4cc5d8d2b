/*
 * Migrates an in-memory MongoDB collection into a new table on PostgreSQL and on MariaDB at fixed
 * local URLs, then reads the rows back. The three documents cover an integer and a double score, a
 * name with an apostrophe, an array, an embedded document, booleans, an explicit null and missing
 * fields. The table name contains a space, so every use of it needs the dialect's quoting.
 * dropTable lets a second migration replace the table the first one made.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.sqlexport.SqlExportOptions;

/** MongoDB to SQL migration: a collection written as a new table of PostgreSQL and of MariaDB. */
class MigrationToSqlTaskTest {
    /**
     * Shared by both parameterized runs: set up once in start and closed in stop.
     */
    private static MongoServer server;
    private static MongoClient client;
    private static MongoCollection<Document> people;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://" + address.getHostString() + ":" + address.getPort());
        people = client.getDatabase("shop").getCollection("people");
        // Document 2 lacks tags and address, and document 3 holds an explicit null score and lacks
        // three fields, so null and missing values are both covered.
        people.insertMany(List.of(
                Document.parse("{_id: 1, name: 'Ann', score: 3, tags: ['a', 'b'], address: {city: 'Oslo'}, active: true}"),
                Document.parse("{_id: 2, name: \"O'Hara\", score: 4.5, active: false}"),
                Document.parse("{_id: 3, name: 'Cy', score: null}")));
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdown();
    }

    private static MetadataProvider provider(String url) {
        // Each call makes a provider with a new random id; the test closes it in its finally
        // block.
        return new MetadataProvider(new SqlConnectionConfig(UUID.randomUUID(), "test", url, "t3test", "t3test"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jdbc:postgresql://127.0.0.1:5432/t3test", "jdbc:mariadb://127.0.0.1:3306/t3test"})
    void documentsBecomeRowsOfANewTable(String url) throws Exception {
        MetadataProvider target = provider(url);
        SqlExportOptions options = new SqlExportOptions();
        options.tableName = "a9 people";
        options.dropTable = true;
        try {
            // Twice: the second run drops the table the first one made.
            MigrationToSqlTask.migrate(options, target, people);
            // The second run returns 3, one per source document, which shows the dropped table was
            // rebuilt and filled.
            assertEquals(3, MigrationToSqlTask.migrate(options, target, people));

            List<String> rows = new ArrayList<>();
            // Quoting comes from the target's dialect, since the identifier syntax differs between
            // the two databases.
            String table = target.getDialect().quote("a9 people");
            try (Statement s = target.connect().createStatement();
                 ResultSet rs = s.executeQuery("select * from " + table + " order by " + target.getDialect().quote("_id"))) {
                while (rs.next()) {
                    rows.add(rs.getInt("_id") + "|" + rs.getString("name") + "|" + rs.getObject("score") + "|"
                            + rs.getString("tags") + "|" + rs.getString("address") + "|" + rs.getObject("active"));
                }
            }
            // Worked expectation: score 3 comes back as 3.0, so the column holds floating values.
            // The array and embedded document are stored as JSON text, and missing and null fields
            // both become SQL null.
            assertEquals(List.of(
                    "1|Ann|3.0|[\"a\", \"b\"]|{\"city\": \"Oslo\"}|true",
                    "2|O'Hara|4.5|null|null|false",
                    "3|Cy|null|null|null|null"), rows);
        } finally {
            // Runs even after a failed assertion, so the table does not outlive the test.
            try (Statement s = target.connect().createStatement()) {
                s.execute("drop table if exists " + target.getDialect().quote("a9 people"));
            }
            target.close();
        }
    }
}
