/*
 * Checks SQL editor completion against an in-memory server that holds one users document. The
 * completer reads field names through a SchemaCache for shop.users and collection names from the
 * Connection. Each test completes at the end of a script and checks which words are offered.
 */
package t3.utils.sql.completion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection;
import t3.utils.connman.mongo.MongoConnector;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.sql.shell.model.CompletionCandidate;

/** Completion in the SQL editor: fields where columns go, collections after FROM, keywords the grammar expects. */
class SqlCompleterTest {
    private static MongoServer server;
    private static MongoClient client;
    private static SqlCompleter completer;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        InetSocketAddress address = server.bind();
        client = MongoClients.create("mongodb://" + address.getHostString() + ":" + address.getPort());
        client.getDatabase("shop").getCollection("users").insertOne(Document.parse("{name: 'Ann', age: 31, address: {city: 'Oslo'}}"));
        // Built with a null argument; its schema comes only from setMetadata below.
        completer = new SqlCompleter(null);
        Connection connection = new Connection(null, client, MongoConnector.getInstance());
        // The app lists a database's collections when the tree opens it; completion reads that list.
        connection.loadCollectionNames("shop", false, true);
        completer.setMetadata(new SchemaCache(connection, "shop", "users"));
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdown();
    }

    private static List<String> words(String script) {
        // The caret is placed at script.length(), so completion applies to the last typed word, or
        // to the position after a trailing space.
        return completer.completeScript(script, script.length()).getCandidates().stream()
                .map(CompletionCandidate::getWord).collect(Collectors.toList());
    }

    @Test
    void selectListOffersFieldsAndFunctions() {
        List<String> words = words("select ");
        assertTrue(words.contains("name") && words.contains("age"), words.toString());
        // Functions are offered with their parentheses, as in COUNT().
        assertTrue(words.contains("COUNT()"), words.toString());
    }

    @Test
    void fromOffersCollectionsButNoFields() {
        List<String> words = words("select * from ");
        assertTrue(words.contains("users"), words.toString());
        // After FROM only collection names fit, so field names such as age must be absent.
        assertFalse(words.contains("age"), words.toString());
    }

    @Test
    void keywordsFollowTheGrammarAndTheCaseTyped() {
        assertTrue(words("select * from users ").contains("WHERE"));
        // The lowercase prefix o yields a lowercase order, while the cases with no typed letters
        // yield uppercase keywords; an empty script offers SELECT.
        assertTrue(words("select * from users o").contains("order"));
        assertTrue(words("").contains("SELECT"));
    }
}
