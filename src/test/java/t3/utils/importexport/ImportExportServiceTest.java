/*
 * Each test starts an in-memory MongoDB server, connects to it, and seeds shop.orders with two
 * documents, one of which has a nested address. Each test then runs a job through
 * ImportExportService and checks the files or collections it produced. The service's success and
 * failure callbacks complete a CompletableFuture, and the test waits on it with a 30-second limit,
 * so every job finishes before its assertions run. The service finds connection settings through a
 * lambda that knows only this test's config id.
 */
package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.NullCallback;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.export.ColumnType;
import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.FileSource;
import t3.utils.export.config.ImportConfig;
import t3.utils.export.config.ImportTarget;
import t3.utils.export.importing.CollectionToCollectionData;
import t3.utils.export.importing.CollectionToCollectionImportRequest;
import t3.utils.export.importing.ImportItem;
import t3.utils.export.ExportModel;
import t3.utils.export.ExportOptions;
import t3.utils.export.OutputFormat;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.target.ExportTargetSpec;
import t3.utils.export.unit.CsvExportUnit;
import t3.utils.export.unit.ExportUnit;
import t3.utils.export.unit.JsonExportUnit;
import t3.utils.export.unit.SqlExportUnit;
import t3.utils.progress.ProgressManager;

/**
 * Runs exports through the service the main window starts them with, against an in-memory
 * server: a collection to a JSON, a CSV and a SQL file; CSV and JSON files and another
 * collection into a collection; a collection pasted elsewhere and onto itself.
 */
class ImportExportServiceTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets its own empty server.
     */
    private final MongoServer server = new MongoServer(new MemoryBackend());
    private ConnectionConfig config;
    private Connection connection;
    private ImportExportService service;

    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception {
        // bind returns the address the server listens on, and its port goes into the connection
        // config.
        InetSocketAddress address = server.bind();
        config = ConnectionConfig.createBlank();
        config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
        config.setTimeouts(3000, 0, 3000, 0);
        // The connection is used both to seed data and to read results. The service itself works
        // only from the config id.
        connection = MongoConnector.getInstance().connectWithCallback(config, new NullCallback());
        connection.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("sku", "a-1").append("qty", 3).append("address", new Document("city", "Oslo")),
                new Document("_id", 2).append("sku", "b-2").append("qty", 5).append("address", new Document("city", "Bergen"))));
        // The resolver returns the config only for its own id and null for any other id. The third
        // argument always supplies null.
        service = new ImportExportService(new ProgressManager(), id -> id.equals(config.getId()) ? config : null, () -> null);
    }

    @AfterEach
    void stop() {
        connection.close();
        server.shutdownNow();
    }

    /** Runs the export and waits for it; fails with the error the export reported. */
    private void export(ExportUnit unit) throws Exception {
        List<ExportUnit> units = new ArrayList<>();
        units.add(unit);
        ExportOptions options = new ExportOptions();
        ExportModel model = new ExportModel(options, units);
        // The future turns the service's callbacks into a blocking wait.
        CompletableFuture<Void> done = new CompletableFuture<>();
        // The failure argument is cast to Throwable so that get rethrows it wrapped in an
        // ExecutionException, and the test fails with the export's own error.
        service.runExportJob(model, new ExportContext(options), () -> done.complete(null),
                e -> done.completeExceptionally((Throwable) e));
        // If neither callback runs within 30 seconds, get throws a TimeoutException.
        done.get(30, TimeUnit.SECONDS);
    }

    @Test
    void exportsCollectionToJsonFile() throws Exception {
        Path file = dir.resolve("orders.json");
        export(new JsonExportUnit(new CollectionSource(config.getId(), "shop", "orders"),
                new ExportTargetSpec(file.toString()), OutputFormat.JSON_MONGOEXPORT, false, false));

        // Two documents give two lines, one document per line.
        List<String> lines = Files.readAllLines(file);
        assertEquals(2, lines.size());
        // The whole first document is compared, so the nested address must survive the export as a
        // sub-document.
        assertEquals(new Document("_id", 1).append("sku", "a-1").append("qty", 3).append("address", new Document("city", "Oslo")),
                Document.parse(lines.get(0)));
        assertEquals("b-2", Document.parse(lines.get(1)).getString("sku"));
    }

    @Test
    void exportsSelectedFieldsToCsvFile() throws Exception {
        Path file = dir.resolve("orders.csv");
        CsvOptions options = new CsvOptions();
        // A dotted path selects a nested value, and the header repeats the path exactly as given.
        options.selectedFields = new ArrayList<>(List.of("sku", "address.city"));
        options.addColumnHeaders = true;
        export(new CsvExportUnit(new CollectionSource(config.getId(), "shop", "orders"),
                new ExportTargetSpec(file.toString()), options));

        List<String> lines = Files.readAllLines(file);
        assertEquals(List.of("sku,address.city", "a-1,Oslo", "b-2,Bergen"), lines);
    }

    @Test
    void exportsMappedColumnsToSqlFile() throws Exception {
        Path file = dir.resolve("orders.sql");
        SqlOptions options = new SqlOptions();
        options.tableName = "orders";
        options.createTable = true;
        // Mapping keys are source field paths and values give the output column name and SQL type,
        // so "address.city" is written as column city.
        options.putColumnMapping("sku", new SqlColumnMapping("sku", "VARCHAR(20)"));
        options.putColumnMapping("address.city", new SqlColumnMapping("city", "TEXT"));
        options.putColumnMapping("paid", new SqlColumnMapping("paid", "BOOLEAN"));
        // Only document 1 gets paid, so document 2 has no value for that column and is expected as
        // NULL.
        connection.getDatabase("shop").getCollection("orders").updateOne(new Document("_id", 1), new Document("$set", new Document("paid", true)));
        export(new SqlExportUnit(new CollectionSource(config.getId(), "shop", "orders"),
                new ExportTargetSpec(file.toString()), options));

        String sql = Files.readString(file);
        // Columns come out in the order the mappings were added, with backtick-quoted names.
        assertTrue(sql.contains("CREATE TABLE `orders` (\n    `sku` VARCHAR(20),\n    `city` TEXT,\n    `paid` BOOLEAN\n);"), sql);
        assertTrue(sql.contains("INSERT INTO `orders` (`sku`, `city`, `paid`) VALUES ('a-1', 'Oslo', TRUE);"), sql);
        assertTrue(sql.contains("INSERT INTO `orders` (`sku`, `city`, `paid`) VALUES ('b-2', 'Bergen', NULL);"), sql);
    }

    @Test
    void exportedCsvImportsIntoAnotherCollection() throws Exception {
        Path file = dir.resolve("orders.csv");
        CsvOptions exportOptions = new CsvOptions();
        // _id and every field are exported, so the re-imported collection can be compared whole
        // with the source.
        exportOptions.selectedFields = new ArrayList<>(List.of("_id", "sku", "qty", "address.city"));
        exportOptions.addColumnHeaders = true;
        export(new CsvExportUnit(new CollectionSource(config.getId(), "shop", "orders"),
                new ExportTargetSpec(file.toString()), exportOptions));

        CsvOptions importOptions = new CsvOptions();
        // Types are matched to the four CSV columns by position. INT32 for _id and qty makes them
        // equal to the source's integers.
        importOptions.columnTypes = new ColumnType[] { ColumnType.INT32, ColumnType.STRING, ColumnType.INT32, ColumnType.STRING };
        CompletableFuture<Void> done = new CompletableFuture<>();
        service.importCsv(new ImportConfig(new ImportTarget(config.getId(), "backup", "orders", ExportInsertionMethod.INSERT),
                FileSource.of(file), importOptions), () -> done.complete(null), new ExportContext(new ExportOptions()));
        done.get(30, TimeUnit.SECONDS);

        // Both sides are sorted by _id before the lists are compared. The comparison expects the
        // CSV header "address.city" to be rebuilt into a nested address document.
        List<Document> copied = connection.getDatabase("backup").getCollection("orders").find().sort(new Document("_id", 1)).into(new ArrayList<>());
        assertEquals(connection.getDatabase("shop").getCollection("orders").find().sort(new Document("_id", 1)).into(new ArrayList<>()), copied);
    }

    @Test
    void importsJsonFileAndFolder() throws Exception {
        Path file = dir.resolve("one.json");
        // Shell-style NumberLong and ISODate values are in the file. They are expected back as a
        // Long and a Date.
        Files.writeString(file, "{\"_id\": 10, \"n\": NumberLong(5)}\n{\"_id\": 11, \"when\": ISODate(\"2020-01-02T03:04:05Z\")}\n");
        Path folder = Files.createDirectories(dir.resolve("many"));
        // One file holds a JSON array and the other a single document, so importing the folder
        // should give three documents.
        Files.writeString(folder.resolve("a.json"), "[{\"_id\": 1}, {\"_id\": 2}]");
        Files.writeString(folder.resolve("b.json"), "{\"_id\": 3}");

        CompletableFuture<Void> done = new CompletableFuture<>();
        // The last ImportItem argument is false for the single file and true for the folder.
        service.importJson(List.of(
                new ImportItem(FileSource.of(file), new ImportTarget(config.getId(), "imp", "one", ExportInsertionMethod.INSERT), false),
                new ImportItem(FileSource.of(folder), new ImportTarget(config.getId(), "imp", "many", ExportInsertionMethod.INSERT), true)),
                () -> done.complete(null), new ExportContext(new ExportOptions()));
        done.get(30, TimeUnit.SECONDS);

        List<Document> one = connection.getDatabase("imp").getCollection("one").find().sort(new Document("_id", 1)).into(new ArrayList<>());
        assertEquals(5L, one.get(0).get("n"));
        assertEquals(java.util.Date.from(java.time.Instant.parse("2020-01-02T03:04:05Z")), one.get(1).get("when"));
        assertEquals(3, connection.getDatabase("imp").getCollection("many").countDocuments());
    }

    @Test
    void importsCollectionFromCollection() throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        // Source and target use the same connection config, with the copy going into database imp.
        service.importCollection(new CollectionToCollectionImportRequest(new CollectionToCollectionData(config.getId(), "shop", "orders"),
                new ImportTarget(config.getId(), "imp", "orders", ExportInsertionMethod.INSERT)),
                () -> done.complete(null), new ExportContext(new ExportOptions()));
        done.get(30, TimeUnit.SECONDS);
        assertEquals(connection.getDatabase("shop").getCollection("orders").find().sort(new Document("_id", 1)).into(new ArrayList<>()),
                connection.getDatabase("imp").getCollection("orders").find().sort(new Document("_id", 1)).into(new ArrayList<>()));
    }

    /** Pastes the collection: into another collection, and onto itself (through a temporary collection). */
    @Test
    void copiesCollectionElsewhereAndOntoItself() throws Exception {
        copy("backup", "orders", ExportInsertionMethod.INSERT);
        assertEquals(connection.getDatabase("shop").getCollection("orders").find().sort(new Document("_id", 1)).into(new ArrayList<>()),
                connection.getDatabase("backup").getCollection("orders").find().sort(new Document("_id", 1)).into(new ArrayList<>()));

        // Pastes shop.orders onto itself with overwrite. The document count stays 2, and the list
        // of collection names shows that no temporary collection is left behind.
        copy("shop", "orders", ExportInsertionMethod.OVERWRITE_EXISTING);
        assertEquals(2, connection.getDatabase("shop").getCollection("orders").countDocuments());
        List<String> names = connection.getDatabase("shop").listCollectionNames().into(new ArrayList<>());
        assertEquals(List.of("orders"), names);
    }

    private void copy(String targetDb, String targetColl, ExportInsertionMethod method) throws Exception {
        // Each copy gets its own ProgressManager and task, whose handlers complete the future.
        ProgressManager progress = new ProgressManager();
        CompletableFuture<Void> done = new CompletableFuture<>();
        // The onSuccess lambda must return a value, so it returns null after completing the
        // future.
        t3.utils.progress.ProgressTask sink = progress.newTask().title("Copy")
                .onSuccess(s -> { done.complete(null); return null; })
                .onFailure(e -> done.completeExceptionally(e)).build();
        // The same connection is both source and target, and the last two arguments are false.
        service.copyCollection(connection, "shop", "orders", sink, connection, targetDb, targetColl, method, false, false);
        done.get(30, TimeUnit.SECONDS);
    }
}
