/*
 * Runs DataTransfer jobs from files or a collection into a collection on an in-memory server and
 * checks the stored documents. Errors come back through the DataListener rather than being thrown,
 * so run() collects them and the tests assert the first one or null. The CSV test covers typed and
 * nested columns, the JSON tests cover insertion modes, shell syntax and folder input, and the
 * last test covers a move.
 */
package t3.utils.transfer.importexport.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.utils.connman.Connection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.client.ClientConnection;
import t3.utils.export.ColumnType;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.FileSource;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.importexport.pipeline.sink.WriteOptions;
import t3.utils.query.model.QueryDefinition;
import t3.utils.transfer.importexport.source.CollectionDataSource;
import t3.utils.transfer.importexport.source.FileDataSource;
import t3.utils.transfer.importexport.target.DocumentTarget;

class DataTransferTest {

    static MongoServer server;
    static MongoClient client;
    static ClientConnection connection;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        client = MongoClients.create("mongodb://" + server.bindAndGetConnectionString().replace("mongodb://", ""));
        Connection c = new Connection(null, client, null);
        // ClientConnection is supplied as a lambda that returns the one Connection, so every
        // source and target shares the same client.
        connection = () -> c;
    }

    @AfterAll
    static void stop() {
        client.close();
        server.shutdown();
    }

    /** Runs the transfer and returns the error it reported, or null. */
    static Throwable run(DataTransfer transfer) {
        // Only onError stores anything; start, progress, completion and cancel are ignored.
        List<Throwable> errors = new ArrayList<>();
        transfer.setListener(new DataListener() {
            public void onStart(long total) { }
            public void onProgress(long done, long total) { }
            public void onComplete(long done) { }
            public void onCancel(long done) { }
            public void onError(Throwable error) { errors.add(error); }
        });
        // run() executes on this thread, and the collected errors are read only after it returns.
        transfer.run();
        return errors.isEmpty() ? null : errors.get(0);
    }

    @Test
    void csvImportBuildsTypedNestedDocuments() throws Exception {
        // Dotted headers build nested values: address.city makes a subdocument, and tags.0 and
        // tags.1 make an array. Bob's city is empty.
        Path csv = Files.writeString(dir.resolve("people.csv"), "_id,name,address.city,tags.0,tags.1,age\n1,Ann,Oslo,a,b,42\n2,Bob,,c,d,7\n");
        CsvOptions options = new CsvOptions();
        // One type per column, in header order: _id and age become 32-bit ints and the rest stay
        // strings.
        options.columnTypes = new ColumnType[] { ColumnType.INT32, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.STRING, ColumnType.INT32 };
        // EXCLUDE drops empty fields, so Bob gets no address key at all rather than an empty one.
        options.emptyFieldMode = CsvOptions.EmptyFieldMode.EXCLUDE;

        assertEquals(null, run(new DataTransfer(new FileDataSource(FileSource.of(csv), options),
                new DocumentTarget(connection, "csv", "people", ExportInsertionMethod.DROP_EXISTING_COLLECTION))));

        Document ann = client.getDatabase("csv").getCollection("people").find(new Document("_id", 1)).first();
        assertEquals(42, ann.getInteger("age"));
        assertEquals("Oslo", ann.get("address", Document.class).getString("city"));
        assertEquals(List.of("a", "b"), ann.getList("tags", String.class));
        assertTrue(!client.getDatabase("csv").getCollection("people").find(new Document("_id", 2)).first().containsKey("address"));
    }

    @Test
    void insertionMethodsTreatExistingDocuments() throws Exception {
        MongoCollection<Document> coll = client.getDatabase("json").getCollection("modes");
        coll.drop();
        // Before the imports the collection holds _id 1 with v old, and _id 9, which only
        // DROP_EXISTING_COLLECTION removes.
        coll.insertOne(new Document("_id", 1).append("v", "old"));
        coll.insertOne(new Document("_id", 9).append("v", "other"));
        Path json = Files.writeString(dir.resolve("modes.json"), "[{\"_id\": 1, \"v\": \"new\"}, {\"_id\": 2, \"v\": \"new\"}]");

        // INSERT keeps the existing _id 1 unchanged and adds _id 2, giving 3 documents; any error
        // it reports is not checked.
        run(new DataTransfer(new FileDataSource(FileSource.of(json)), new DocumentTarget(connection, "json", "modes", ExportInsertionMethod.INSERT)));
        assertEquals("old", coll.find(new Document("_id", 1)).first().getString("v"));
        assertEquals(3, coll.countDocuments());

        // OVERWRITE_EXISTING replaces _id 1 with the version from the file.
        run(new DataTransfer(new FileDataSource(FileSource.of(json)), new DocumentTarget(connection, "json", "modes", ExportInsertionMethod.OVERWRITE_EXISTING)));
        assertEquals("new", coll.find(new Document("_id", 1)).first().getString("v"));

        // DROP_EXISTING_COLLECTION empties the collection first, so only the file's 2 documents
        // remain and _id 9 is gone.
        run(new DataTransfer(new FileDataSource(FileSource.of(json)), new DocumentTarget(connection, "json", "modes", ExportInsertionMethod.DROP_EXISTING_COLLECTION)));
        assertEquals(2, coll.countDocuments());
    }

    @Test
    void jsonFolderImportReadsShellSyntaxAndReportsBadInput() throws Exception {
        // Two documents, one per line, in shell syntax; the braces inside the string x } { must
        // not split the second document.
        Files.writeString(dir.resolve("a.json"), "{\"_id\": ObjectId(\"5f1d7a2e9b1e8a3c4d5e6f70\"), \"n\": NumberLong(5)}\n{\"_id\": 2, \"s\": \"x } {\"}\n");
        // Two documents separated by a comma, with no enclosing array.
        Files.writeString(dir.resolve("b.json"), "{ \"_id\": 3 }, { \"_id\": 4 }");
        // FileSource.of(dir) reads the files in the folder, here a.json and b.json, which together
        // give 4 documents.
        assertEquals(null, run(new DataTransfer(new FileDataSource(FileSource.of(dir)),
                new DocumentTarget(connection, "json", "folder", ExportInsertionMethod.DROP_EXISTING_COLLECTION))));
        assertEquals(4, client.getDatabase("json").getCollection("folder").countDocuments());
        // NumberLong(5) is stored as a 64-bit long, so a query on 5L finds it.
        assertEquals(5L, client.getDatabase("json").getCollection("folder").find(new Document("n", 5L)).first().getLong("n"));

        // Text after the first document makes the import fail with IllegalArgumentException, which
        // is reported through onError.
        Path bad = Files.writeString(dir.resolve("bad.txt"), "{\"_id\": 1} oops");
        assertTrue(run(new DataTransfer(new FileDataSource(FileSource.of(bad)),
                new DocumentTarget(connection, "json", "bad", ExportInsertionMethod.INSERT))) instanceof IllegalArgumentException);
    }

    @Test
    void aMoveRemovesOnlyTheDocumentsItCopied() throws Exception {
        MongoCollection<Document> src = client.getDatabase("move").getCollection("src");
        src.insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
        CollectionDataSource from = new CollectionDataSource(connection, QueryDefinition.of(null, "move", "src"), true, true);
        from.setRemoveAfterCopy(true);
        // A document that is inserted into the source while the copy runs is not copied, so it must stay.
        assertEquals(null, run(new DataTransfer(from, new DocumentTarget(connection, "move", "dst", ExportInsertionMethod.INSERT) {
            // finish runs after the target's writes are done, so inserting _id 3 here adds a
            // document to the source while the transfer is still in progress.
            @Override
            public void finish(WriteOptions options) {
                super.finish(options);
                src.insertOne(new Document("_id", 3));
            }
        })));
        // Only _id 1 and _id 2 were copied and then removed; _id 3 stays in the source, and the
        // target holds 2 documents.
        assertEquals(List.of(new Document("_id", 3)), src.find().into(new ArrayList<>()));
        assertEquals(2, client.getDatabase("move").getCollection("dst").countDocuments());
    }
}
