/*
 * Runs SQL statements end to end against an in-memory MongoDB server and compares the returned
 * documents with the expected ones. Each statement is parsed and then run as a find when
 * Statement.isFind() holds, or as an aggregation pipeline otherwise. One server, client and
 * Connection serve every test; they are set up once before all tests and closed after them.
 */
package t3.utils.query.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.sql.clause.Statement;
import t3.utils.sql.clause.StatementList;

/** SQL statements of the SQL tab, run as MongoDB finds and aggregations on a server. */
class SqlQueryTest {
    private static MongoServer server;
    private static MongoClient client;
    private static Connection connection;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://" + address.getHostString() + ":" + address.getPort());
        connection = new Connection(null, client, null);
        MongoDatabase db = client.getDatabase("shop");
        // Three users, two of them in Oslo, and two orders that point at users 1 and 3 through
        // userId; the expected results below depend on exactly these values.
        db.getCollection("users").insertMany(List.of(
                Document.parse("{_id: 1, name: 'Ann', age: 31, city: 'Oslo'}"),
                Document.parse("{_id: 2, name: 'Bob', age: 25, city: 'Rome'}"),
                Document.parse("{_id: 3, name: 'Jo', age: 40, city: 'Oslo'}")));
        db.getCollection("orders").insertMany(List.of(
                Document.parse("{_id: 10, userId: 1, total: 5}"), Document.parse("{_id: 11, userId: 3, total: 7}")));
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdown();
    }

    private static List<Document> run(String sql) throws Exception {
        Statement s = StatementList.parse(sql).statementAt(0);
        QueryResult result = s.isFind()
                ? new DocumentResult(connection, "shop", s.getCollection(), s.getFilter(), s.getProjection(), s.getSort(), s.getSkip(), s.getLimit())
                : new AggregateResult(connection, "shop", s.getCollection(), s.getPipeline());
        List<Document> docs = new ArrayList<>();
        // The cursor is drained inside try-with-resources, so it is closed before any comparison
        // and also when iteration throws.
        try (MongoCursor<Document> cursor = result.execute()) {
            cursor.forEachRemaining(docs::add);
        }
        return docs;
    }

    @Test
    void selectWithWhereOrderAndLimitRunsAsFind() throws Exception {
        // Ages above 26 keep Ann (31) and Jo (40); the LIKE then drops Ann, whose name has no o,
        // which leaves Jo, and the projection leaves out _id.
        List<Document> docs = run("select name, age from users where age > 26 and name like '%o%' order by age desc limit 1");
        assertEquals(List.of(Document.parse("{name: 'Jo', age: 40}")), docs);
    }

    @Test
    void groupByRunsAsAggregation() throws Exception {
        // Oslo has Ann (31) and Jo (40), so n is 2 and oldest is 40; Rome has only Bob and fails
        // HAVING count(*) > 1.
        List<Document> docs = run("select city, count(*) as n, max(age) as oldest from users group by city having count(*) > 1");
        assertEquals(List.of(Document.parse("{city: 'Oslo', n: 2, oldest: 40}")), docs);
    }

    @Test
    void joinReadsTheJoinedDocumentsUnderTheAlias() throws Exception {
        // Bob has no order, so the inner join drops him. Order fields stay nested under the alias
        // o while u.name comes out at the top level, and the rows are sorted by total, 5 then 7.
        List<Document> docs = run("select u.name, o.total from users u join orders o on o.userId = u._id order by o.total");
        assertEquals(List.of(Document.parse("{name: 'Ann', o: {total: 5}}"), Document.parse("{name: 'Jo', o: {total: 7}}")), docs);
    }

    @Test
    void shellCodeShowsTheTranslatedQuery() throws Exception {
        Statement s = StatementList.parse("select name from users where age >= 30").statementAt(0);
        DocumentResult result = new DocumentResult(connection, "shop", "users", s.getFilter(), s.getProjection(), s.getSort(), 0, 0);
        // Skip and limit of 0 add nothing to the shell text, and the column list becomes a
        // projection that hides _id.
        assertEquals("db.getCollection(\"users\").find({\"age\": {\"$gte\": 30}}, {\"name\": 1, \"_id\": 0});\n", result.toCode("mongo shell"));
    }
}
