/*
 * Runs the mongodump and mongorestore executables from the stubs folder as separate processes
 * against an in-memory server, locating them through ToolLocator. Each test starts with two orders
 * in shop.orders, dumps them, restores them and compares the result with the source.
 */
package t3.utils.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dump.DumpRuntime;

/**
 * The mongodump / mongorestore stand-ins of the stubs/ folder, run as the export and import code
 * runs them (as processes, found in the tools folder), against an in-memory server. The test
 * hands them the jars of its MongoDB driver through T3_STUBS_CP.
 */
class StubToolsTest {

    /**
     * Created with each test instance, so every test has its own server, bound in start() and shut
     * down in stop().
     */
    private final MongoServer server = new MongoServer(new MemoryBackend());
    private MongoClient client;
    private String uri;

    @TempDir
    Path dir;

    @BeforeEach
    void start() {
        InetSocketAddress address = server.bind();
        uri = "mongodb://127.0.0.1:" + address.getPort();
        client = MongoClients.create(uri);
        client.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("sku", "a-1"),
                new Document("_id", 2).append("sku", "b-2").append("tags", List.of("x", "y"))));
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
    }

    private static Path stubs() {
        // Resolved against the working directory, so the folder is found only when the tests run
        // from the folder that holds stubs.
        return Paths.get("stubs").toAbsolutePath();
    }

    private String run(String tool, String... args) throws Exception {
        File exe = new ToolLocator(new DumpRuntime(stubs().toString())).find(tool);
        List<String> command = new ArrayList<>();
        command.add(exe.getAbsolutePath());
        command.addAll(List.of(args));
        // Standard error is merged into standard output, so a single read collects both and the
        // process cannot block on an unread error stream.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("T3_STUBS_CP", driverClasspath());
        Process p = builder.start();
        // The output is read to its end before waitFor, so a process that writes a lot of output
        // does not stall on a full pipe.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        // The exit code must be 0, and the tool's output becomes the failure message.
        assertEquals(0, p.exitValue(), output);
        return output;
    }

    /** The jars of the MongoDB driver this test runs with (the stand-ins need nothing else). */
    private static String driverClasspath() throws Exception {
        List<String> jars = new ArrayList<>();
        // The BSON library and the driver's core and sync classes; their jar locations may
        // coincide, which is why duplicates are skipped.
        for (Class<?> c : List.of(Document.class, MongoClients.class, com.mongodb.MongoClientSettings.class)) {
            String jar = Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            if (!jars.contains(jar)) {
                jars.add(jar);
            }
        }
        return String.join(File.pathSeparator, jars);
    }

    private List<Document> orders(String db, String coll) {
        // Sorted by _id so that the lists from two collections compare element by element.
        return client.getDatabase(db).getCollection(coll).find().sort(new Document("_id", 1)).into(new ArrayList<>());
    }

    @Test
    void folderDumpRestoresUnderAnotherName() throws Exception {
        Path out = dir.resolve("dump");
        run("mongodump", "--uri=" + uri, "--db=shop", "--collection=orders", "--out=" + out);
        assertTrue(Files.isRegularFile(out.resolve("shop").resolve("orders.bson")));

        // nsFrom and nsTo restore shop.orders from the folder dump as backup.orders2.
        run("mongorestore", "--uri=" + uri, "--nsFrom=shop.orders", "--nsTo=backup.orders2", out.toString());
        assertEquals(orders("shop", "orders"), orders("backup", "orders2"));
    }

    @Test
    void gzippedArchiveRestores() throws Exception {
        Path archive = dir.resolve("shop.archive");
        run("mongodump", "--uri=" + uri, "--db=shop", "--archive=" + archive, "--gzip");
        // The database is dropped so that only the restore can bring the documents back.
        client.getDatabase("shop").drop();

        run("mongorestore", "--uri=" + uri, "--archive=" + archive, "--gzip");
        assertEquals(2, orders("shop", "orders").size());
        // The second order keeps its tags array through the gzip archive and the restore.
        assertEquals(List.of("x", "y"), orders("shop", "orders").get(1).getList("tags", String.class));
    }
}
