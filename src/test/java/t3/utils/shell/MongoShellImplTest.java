/*
 * Starts an in-memory MongoDB-compatible server, connects to it, seeds one document, then drives a
 * mongosh process through MongoShellImpl. It checks the shell's reported database, script output
 * and namespace map, and that a cancelled command's output does not leak into the next command.
 * Nested finally blocks stop the shell before the server shuts down.
 */
package t3.utils.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.NullCallback;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.process.ShellProcessFactory;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;

/** Drives npm's mongosh, found on the PATH. */
class MongoShellImplTest {

    @Test
    void runsScriptsOnTheConnection() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        // bind() picks the port, and that port goes into the connection config below.
        InetSocketAddress address = server.bind();
        try {
            ConnectionConfig config = ConnectionConfig.createBlank();
            config.setName("local");
            config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
            config.setShellSettings(false, ShellSources.pathSource(), false, "");
            Connection connection = MongoConnector.getInstance().connect(config);
            // This single document makes countDocuments print 1 and makes orders appear among the
            // listed collections.
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1));
            MongoShellImpl shell = new MongoShellImpl(connection, "shop", () -> { }, ShellProcessFactory.getDefault(), null);
            shell.start(new NullCallback());
            try {
                assertEquals("shop", shell.getStatus().getDatabase());
                // The output is trimmed because the shell's text can carry surrounding whitespace
                // or a newline.
                assertEquals("1", shell.executeScript("db.orders.countDocuments()").getText().trim());
                assertTrue(shell.getNamespaceMap().get("collections").stream().anyMatch(e -> e.getText().equals("orders")));
                // A cancelled command's late output is not the next command's.
                long cancelAt = System.currentTimeMillis() + 300;
                // The cancel check turns true 300 ms after it is set, while the script sleeps 1500
                // ms, so the command is cancelled before it prints late.
                shell.run(new ShellCommand("sleep(1500); print('late')", false), null, () -> System.currentTimeMillis() > cancelAt);
                // The answer must be 2, not the late text the cancelled command printed
                // afterwards.
                assertEquals("2", shell.executeScript("1 + 1").getText().trim());
            } finally {
                // stop(true) runs even when an assertion fails, so the shell process does not
                // outlive the test or the server.
                shell.stop(true);
            }
        } finally {
            server.shutdownNow();
        }
    }
}
