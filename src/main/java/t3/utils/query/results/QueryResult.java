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

    /** The query as mongo shell code. */
    public abstract String toShellCode();

    /** db.getCollection("name"), the start of shell code for the collection. */
    protected String shellCollection() {
        return "db.getCollection(" + new Document("c", collectionName).toJson(SHELL).replaceAll("^\\{\"c\": |}$", "") + ")";
    }
}
