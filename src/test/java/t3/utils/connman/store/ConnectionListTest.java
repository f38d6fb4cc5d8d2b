/*
 * Tests ConnectionList, which stores connection groups and configurations in an XML file. A list
 * built with false writes the file on each add, while one built with true loads it without writing
 * back. The checks cover saved passwords that are kept out of the file as plain text yet read
 * back, session-only passwords that are not saved, and an unreadable file that is moved aside
 * rather than overwritten.
 */
package t3.utils.connman.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionItem;
import app.utils.connman.ConnectionType;
import t3.utils.connman.model.ConnectionEntry;

class ConnectionListTest {

    @Test
    void savedConnectionsReadBackWithoutPlainPasswords(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("connections.xml");
        // Built with false, this list writes the file on each add below.
        ConnectionList list = new ConnectionList(false, file);
        ConnectionItem group = new ConnectionItem();
        group.setName("Production");
        list.add(group, -1);
        ConnectionConfig config = ConnectionConfig.createBlank();
        config.setName("rs");
        config.setGroupId(group.getId());
        config.setConnectionType(ConnectionType.REPLICA_SET);
        config.setHostAddresses(List.of(new ConnectionEntry("db1:27017"), new ConnectionEntry("db2", 27018)));
        config.setReplicaSetName("rs0");
        config.setAuthMechanism(AuthMechanism.SHA256);
        config.setUsername("app");
        // true marks the password to be kept; sessionPasswordsAreNotSaved passes false.
        config.setDbPassword("s3cret".toCharArray(), true);
        list.add(config, -1);

        // The raw file must not contain the password text, yet the reloaded config below returns
        // it, so it is stored in another form.
        assertFalse(Files.readString(file).contains("s3cret"));
        ConnectionList read = new ConnectionList(true, file);
        ConnectionConfig back = read.getItems().get(0);
        // Equal signatures show the reloaded settings match the saved ones.
        assertEquals(config.getSignature(), back.getSignature());
        assertArrayEquals("s3cret".toCharArray(), back.getPassword().getValue());
        assertEquals(group.getId(), back.getGroupId());
        assertEquals("Production", read.getGroups().get(0).getName());

        // Removing the group through the read-only list changes nothing on disk: a fresh read
        // still finds the connection's group id.
        read.remove(Set.of(group.getId()));
        assertTrue(new ConnectionList(true, file).getItems().get(0).getGroupId() != null, "a read-only list does not save");
    }

    @Test
    void sessionPasswordsAreNotSaved(@TempDir Path dir) {
        ConnectionList list = new ConnectionList(false, dir.resolve("c.xml"));
        ConnectionConfig config = ConnectionConfig.createBlank();
        config.setName("ask");
        config.setAuthMechanism(AuthMechanism.SHA1);
        config.setUsername("u");
        config.setDbPassword("typed".toCharArray(), false);
        // With SHA1 authentication, the user name serves as the primary credential.
        assertEquals("u", config.getPrimaryCredential());
        // A copy keeps the typed password in memory even though it will not be saved.
        assertArrayEquals("typed".toCharArray(), ConnectionConfig.copyOf(config).getPassword().getValue());
        list.add(config, -1);
        // After the save and a reload, the session password is empty.
        assertTrue(new ConnectionList(true, dir.resolve("c.xml")).getItems().get(0).getPassword().isEmpty());
    }

    @Test
    void anUnreadableFileIsMovedAsideNotOverwrittenWhenAConnectionIsAdded(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("connections.xml");
        // Truncated XML that cannot be parsed.
        Files.writeString(file, "<list><broken");
        // Adding to a list loaded from the broken file saves a new file, and the old content
        // survives under a name starting with connections.xml.unreadable.
        new ConnectionList(false, file).add(ConnectionConfig.createBlank(), -1);

        try (var files = Files.list(dir)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("connections.xml.unreadable")));
        }
        // The new file holds only the one added connection.
        assertEquals(1, new ConnectionList(true, file).getItems().size());
    }
}
