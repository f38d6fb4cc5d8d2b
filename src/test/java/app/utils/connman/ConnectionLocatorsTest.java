/*
 * Checks ConnectionLocators, which keeps saved SQL connection configs in an XML file and notifies
 * listeners on each save. The tests write through one instance and read the file back through a
 * new one built on the same path. They also cover a corrupt file and the URL shown for a
 * connection.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.sqlnosql.connection.SqlConnectionConfig;

class ConnectionLocatorsTest {

    @Test
    void savedSqlConnectionIsFoundAgainAfterReload(@TempDir Path dir) {
        Path file = dir.resolve("sql-connections.xml");
        UUID id = UUID.randomUUID();
        ConnectionLocators locators = new ConnectionLocators(file);
        AtomicInteger changes = new AtomicInteger();
        // Counts listener calls, one per save, to check that replacing an entry also notifies.
        locators.getListeners().addListener(changes::incrementAndGet);

        locators.save(new SqlConnectionConfig(id, "pg", "jdbc:postgresql://db:5432/shop", "u", "p"));
        // Same id as the first save, so the entry is replaced rather than added; the reload below
        // finds one item named pg2.
        locators.save(new SqlConnectionConfig(id, "pg2", "jdbc:postgresql://db:5432/shop", "u", "p"));

        assertEquals(2, changes.get());
        ConnectionLocators reloaded = new ConnectionLocators(file);
        assertEquals(1, reloaded.getItems().size());
        assertNotNull(reloaded.find(id));
        assertEquals("pg2", reloaded.find(id).getConnectionConfig().getName());
        // An id that was never saved gives null rather than an exception.
        assertNull(reloaded.find(UUID.randomUUID()));
    }

    @Test
    void anUnreadableFileIsMovedAsideNotOverwrittenWhenAConnectionIsSaved(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("sql-connections.xml");
        // Writes XML that cannot be parsed, so loading fails before the save.
        Files.writeString(file, "<list><broken");
        new ConnectionLocators(file).save(new SqlConnectionConfig(UUID.randomUUID(), "pg", "jdbc:postgresql://db:5432/shop", "u", "p"));

        // Files.list opens a directory stream, and try-with-resources closes it; the unreadable
        // file must survive under a name starting with "sql-connections.xml.unreadable".
        try (var files = Files.list(dir)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("sql-connections.xml.unreadable")));
        }
        // The fresh file holds only the newly saved connection.
        assertEquals(1, new ConnectionLocators(file).getItems().size());
    }

    @Test
    void theShownUrlLeavesOutUserAndPassword() {
        // The user and password query parameters are removed from the shown URL while useSSL=true
        // is kept, with the name put in front.
        assertEquals("my (jdbc:mysql://h:3306/shop?useSSL=true)", new SqlConnectionConfig(UUID.randomUUID(), "my",
                "jdbc:mysql://h:3306/shop?user=u&password=secret&useSSL=true", "u", "secret").getDisplayName(true));
    }
}
