/*
 * Checks that a connection configured with an SSH tunnel reaches MongoDB through an embedded SSH
 * server, and that it is refused when the server's host key is not in known_hosts. Each test gets
 * a fresh in-memory MongoDB and an SSH server with a new host key and one password login.
 * user.home points at a temporary folder, so known_hosts is read from there.
 */
package t3.utils.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionException;
import app.utils.connman.NullCallback;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;

class SshTunnelTest {

    @TempDir
    Path home;
    /**
     * Kept so that stop() can restore the real home folder after each test.
     */
    private final String userHome = System.getProperty("user.home");
    private MongoServer mongo;
    private SshServer sshd;
    private KeyPair hostKey;
    private ConnectionConfig config;

    @BeforeEach
    void start() throws Exception {
        mongo = new MongoServer(new MemoryBackend());
        InetSocketAddress address = mongo.bind();
        // A new ECDSA P-256 key for each test, so only a known_hosts line written from it can
        // match.
        hostKey = KeyUtils.generateKeyPair(KeyPairProvider.ECDSA_SHA2_NISTP256, 256);
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Only user tunnel with password pw can log in, matching the config below.
        sshd.setPasswordAuthenticator((user, password, session) -> "tunnel".equals(user) && "pw".equals(password));
        // The tunnel forwards a port through the SSH server, and this filter allows such
        // forwarding.
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        System.setProperty("user.home", home.toString());
        // Only the .ssh folder is created here; unknownHostKeyIsRefused relies on it holding no
        // known_hosts file.
        Files.createDirectories(home.resolve(".ssh"));

        config = ConnectionConfig.createBlank();
        config.setName("tunnelled");
        config.setStandaloneAddress(new ConnectionEntry("127.0.0.1", address.getPort()));
        config.setTimeouts(3000, 5000, 3000, 0);
        config.setSshEnabled(true);
        config.setSshServer("127.0.0.1", sshd.getPort());
        config.setSshUser("tunnel");
        config.setSshAuthType(SshAuthType.PASSWORD);
        config.setSshPassword("pw".toCharArray(), true);
    }

    @AfterEach
    void stop() throws Exception {
        System.setProperty("user.home", userHome);
        // Closes any SSH session cached for this config before the SSH server is stopped.
        SshSession.closeCached(config);
        sshd.stop(true);
        mongo.shutdownNow();
    }

    @Test
    void connectsThroughTheTunnel() throws Exception {
        Files.writeString(home.resolve(".ssh/known_hosts"),
                "[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");
        Connection connection = MongoConnector.getInstance().connect(config);
        connection.getDatabase("shop").getCollection("orders").insertOne(new Document("a", 1));

        assertEquals(1, connection.getDatabase("shop").getCollection("orders").countDocuments());
        // A single active SSH session shows that the MongoDB traffic went through sshd.
        assertEquals(1, sshd.getActiveSessions().size());
        assertTrue(config.getTunnel("127.0.0.1", mongo.getLocalAddress().getPort()).isOpen());
        MongoConnector.getInstance().disconnect(connection);
    }

    @Test
    void unknownHostKeyIsRefused() {
        NullCallback callback = new NullCallback();

        ConnectionException e = assertThrows(ConnectionException.class,
                () -> MongoConnector.getInstance().connectWithCallback(config, callback));

        // With no known_hosts entry the host key cannot be checked, so the error names the SSH
        // tunnel and the callback log records the reason.
        assertTrue(e.getMessage().contains("SSH tunnel"), e.getMessage());
        assertTrue(callback.getLog().contains("host key could not be verified"), callback.getLog());
    }
}
