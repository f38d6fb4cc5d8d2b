package t3.utils.query.results;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.connman.Connection;

/**
 * A query translated for MongoDB, ready to run on one collection of a connection.
 */
public abstract class QueryResult {
    static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;

    protected QueryResult(Connection connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    protected MongoCollection<Document> collection() {
        return connection.getDatabase(databaseName).getCollection(collectionName);
    }

    /** Runs the query; the caller closes the cursor. */
    public abstract MongoCursor<Document> execute();

    /** The query plan, at a verbosity of queryPlanner, executionStats or allPlansExecution. */
    public Document explain(String verbosity) {
        return connection.getDatabase(databaseName).runCommand(new Document("explain", command()).append("verbosity", verbosity));
    }

    /** The database command that runs the query. */
    protected abstract Document command();

    /** The query as code in "mongo shell", "Python" or "Java"; other names give shell code. */
    public String toCode(String language) {
        switch (language) {
            case "Python":
                return "from bson.json_util import loads\n\ncollection = client[" + quote(databaseName) + "][" + quote(collectionName)
                        + "]\nresult = collection." + pythonCall() + "\n";
            case "Java":
                return "MongoCollection<Document> collection = client.getDatabase(" + quote(databaseName) + ").getCollection("
                        + quote(collectionName) + ");\n" + javaCall() + "\n";
            default:
                return "db.getCollection(" + quote(collectionName) + ")." + shellCall() + "\n";
        }
    }

    protected abstract String shellCall();

    protected abstract String pythonCall();

    protected abstract String javaCall();

    /** A string literal of the three languages. */
    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The document as a Python call of bson's loads. */
    static String loads(Object json) {
        return "loads('" + json.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
    }

    /** The document as a Java call of Document.parse. */
    static String parse(Document document) {
        return "Document.parse(" + quote(document.toJson()) + ")";
    }
}
