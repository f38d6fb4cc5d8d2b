/*
 * Opens, caches and shares authenticated SSH connections and the port forwards built on them.
 * acquire looks up a session by proxy plus SSH key and reuses it while it is connected and
 * authenticated; otherwise it connects anew through openClient and password or private-key
 * authentication. openForwarder hands out handles on one SharedForwarder per remote host and port.
 * The static sessions map is the one lock for the cache and for every session's forwarders, and
 * because it holds sessions weakly, a caller must keep its own reference.
 */
package t3.utils.ssh;

import t3.utils.net.DirectSocketFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.common.IOUtils;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.TransportImpl;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.userauth.keyprovider.KeyFormat;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.keyprovider.KeyProviderUtil;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionSettings;

public class SshSession {

    /**
     * Keyed by proxy.toString() plus the SSH key value; an entry whose session was collected or
     * became unusable is dropped the next time acquire looks at it.
     */
    final static Map<String, WeakReference<SshSession>> sessions = new HashMap<>();

    final SSHClient client;
    Proxy proxy;
    String remoteHost;
    int remotePort;
    /**
     * Keyed by host:port from formatHostPort, and changed only while the sessions lock is held.
     */
    final Map<String, SharedForwarder> forwarders = new HashMap<>();

    private SshSession(ConnectionSettings settings, SSHClient rawClient) {
        proxy = settings.getProxy();
        SshOptions sshOpts = settings.getSshOptions();
        this.remoteHost = sshOpts.getHost();
        this.remotePort = sshOpts.getPort();
        this.client = rawClient;
        Logger.debug("SSH: {0} --> NEW", this);
    }

    private static String cacheKey(ConnectionSettings settings) {
        Proxy proxy = settings.getProxy();
        SshOptions sshOptions = settings.getSshOptions();
        return proxy.toString() + sshOptions.getKey();
    }

    /**
     * For example, host db and port 5432 give db:5432.
     */
    static String formatHostPort(String host, int port) {
        return String.format("%s:%d", host, port);
    }

    /**
     * Throws SshException on an unusable session. A missing or closed tunnel for the spec is
     * replaced by a new SharedForwarder, and any IOException from that is wrapped.
     */
    public PortForwarder openForwarder(String remoteHost, int remotePort) throws SshException {
        try {
            synchronized (sessions) {
                if (!isUsable()) throw new SshException("session is closed");

                PortForwarder result;

                String tunnelSpec = formatHostPort(remoteHost, remotePort);
                SharedForwarder tunnel = forwarders.get(tunnelSpec);
                if (tunnel == null || !tunnel.isOpen()) {
                    if (tunnel != null) {
                        forwarders.remove(tunnelSpec);
                    }
                    tunnel = new SharedForwarder(this, remoteHost, remotePort);
                    forwarders.put(tunnelSpec, tunnel);
                }

                result = tunnel.newHandle();

                return result;
            }
        } catch (IOException e) {
            Logger.debug(e);
            throw new SshException("failed to create tunnel: " + e.getMessage(), e);
        }
    }

    public boolean isUsable() {
        return client.isConnected() && client.isAuthenticated();
    }

    public void close() {
        shutdown(false);
    }

    /**
     * A forced shutdown closes every tunnel, ignoring their IOExceptions, and then the client.
     * Otherwise the client is closed only when no tunnel reports open, and the call just logs a
     * warning. The session stays in the cache either way until acquire finds it unusable.
     */
    public void shutdown(boolean force) {
        Logger.info("SSH: {0} --> CLOSE", this);
        synchronized (sessions) {
            if (force) {
                Logger.info("Forcefully closing {0}", this);
                new HashMap<>(forwarders).forEach((String spec, SharedForwarder tunnel) -> {
                    try {
                        tunnel.close();
                    } catch (IOException ignore) {
                    }
                });
                forwarders.clear();
                closeClient(client);
            } else {
                long open = forwarders.values().stream().filter(SharedForwarder::isOpen).count();
                if (open == 0) {
                    closeClient(client);
                } else {
                    Logger.warn("Open forwarders still exist, session {0} will remain open", this);
                }
            }
        }
    }

    @Override
    public String toString() {
        // With a direct proxy, the client's actual remote address and port are shown; behind a
        // proxy, the proxy and the configured SSH host and port are shown; the forward specs
        // follow.
        return String.format("SSH Session[%s] -> %s", (proxy.type() == Proxy.Type.DIRECT)
                ? String.format("%s:%d", client.getRemoteAddress(), client.getRemotePort())
                : String.format("%s -> %s:%d", proxy, this.remoteHost, this.remotePort),
                this.forwarders.keySet());
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Logger.debug("SSH: DEALLOCATING {0}", this);
            closeClient(client);
        } finally {
            super.finalize();
        }
    }

    /**
     * Tolerates null and only logs IOException, so it can run in catch and finally blocks without
     * hiding the original failure.
     */
    protected static void closeClient(SSHClient client) {
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            Logger.warn(e);
        }
    }

    /**
     * Both are 30 seconds and apply to socket reads and to the TCP connect respectively.
     */
    public static final int SOCKET_TIMEOUT_MS = 30000;
    public static final int CONNECT_TIMEOUT_MS = 30000;



    /**
     * Returns a connected but unauthenticated client. A failure to load known_hosts is only
     * logged. Any TransportException closes the client before leaving, and a host key that cannot
     * be verified becomes an SshException with a plain message.
     */
    protected static SSHClient openClient(Proxy proxy, SshOptions opts) throws IOException, SshException {
        DefaultConfig defaultConfig = new DefaultConfig();
        final SSHClient ssh = new SSHClient(defaultConfig);
        try {
            ssh.loadKnownHosts();
        } catch (IOException e) {
            Logger.warn(e, "Failed to load known_hosts file");
        }
        ssh.setTimeout(SshSession.SOCKET_TIMEOUT_MS);
        ssh.setConnectTimeout(SshSession.CONNECT_TIMEOUT_MS);

        try {
            ssh.setSocketFactory(new DirectSocketFactory(proxy));
            ssh.connect(opts.getHost(), opts.getPort());
            // connect returns without waiting when the reader thread began the key exchange first;
            // waiting for it here reports its failure, such as an unknown host key.
            if (!((TransportImpl) ssh.getTransport()).isKexDone()) {
                ssh.getTransport().doKex();
            }
            return ssh;
        } catch (TransportException e) {
            if (DisconnectReason.HOST_KEY_NOT_VERIFIABLE.equals(e.getDisconnectReason())) {
                Logger.error(e, "HOST_KEY_NOT_VERIFIABLE");
                // The client is closed here because the caller never receives it.
                closeClient(ssh);
                throw new SshException("server's host key could not be verified: " + e.getMessage(), e);
            } else {
                closeClient(ssh);
                throw e;
            }
        }
    }

    /**
     * Returns null when SSH is disabled in the settings, and acquire turns that into an
     * SshException. Every other failure is logged and rethrown as an SshException whose message
     * names its kind.
     */
    protected static SshSession connect(final ConnectionSettings settings) throws SshException {
        final Proxy proxy = settings.getProxy();
        final SshOptions sshOpts = settings.getSshOptions();

        if (!sshOpts.isEnabled()) return null;

        SSHClient ssh = null;
        try {
            ssh = openClient(proxy, sshOpts);

            // An auth type other than PASSWORD or PRIVATE_KEY leaves the client unauthenticated,
            // so the finally block closes it and the method ends with an authentication failed
            // error.
            switch (sshOpts.getAuthType()) {
                case PASSWORD:
                    // The lambda copies the stored password, or gives an empty array for null, so
                    // authPassword never receives the stored array itself.
                    ssh.authPassword(sshOpts.getUser(), (char[]) sshOpts.getPassword()
                            .apply((Function<char[], char[]>) chars -> chars != null ? chars.clone() : new char[0]));
                    break;

                case PRIVATE_KEY:
                    final KeyProvider keyProvider;
                    File keyFile = new File(sshOpts.getKeyPath());
                    KeyFormat keyFormat = KeyProviderUtil.detectKeyFileFormat(keyFile);
                    // A file of unknown format is read whole and tried as raw DER under each PEM
                    // header; a null result means no header fit or the passphrase did not work.
                    if (KeyFormat.Unknown.equals(keyFormat)) {
                        keyProvider = SshKeyLoader.loadDerKey(ssh,
                                IOUtils.readFully(new FileInputStream(keyFile)).toByteArray(),
                                sshOpts.hasPassphrase() ? (char[]) sshOpts.getPassphrase()
                                        .apply((Function<char[], char[]>) chars -> chars != null ? chars.clone() : new char[0]) : null);
                        if (keyProvider == null) {
                            throw new SshException("unknown SSH private key file format. " +
                                    "Check data and/or password");
                        }
                    } else {
                        keyProvider = ssh.loadKeys(sshOpts.getKeyPath(), sshOpts.hasPassphrase() ?
                                (char[]) sshOpts.getPassphrase()
                                        .apply((Function<char[], char[]>) chars -> chars != null ? chars.clone() : new char[0])
                                : null);
                    }
                    // Decoding the key before authPublickey makes a bad key or passphrase fail
                    // here, through the catch blocks below, rather than during authentication.
                    keyProvider.getPrivate();
                    ssh.authPublickey(sshOpts.getUser(), keyProvider);
                    break;

                default:
            }
        } catch (UserAuthException e) {
            Logger.debug(e, "Authentication failed");
            throw new SshException("authentication failed: " + e.getMessage(), e);
        } catch (TransportException e) {
            Logger.debug(e);
            throw new SshException("transport error: " + e.getMessage(), e);
        } catch (SocketTimeoutException e) {
            Logger.debug(e, "SSH. Timeout");
            throw new SshException("timed out: " + e.getMessage(), e);
        } catch (IOException e) {
            Logger.debug(e);
            throw new SshException("I/O error: " + e.getMessage(), e);
        } catch (SshException e) {
            Logger.debug(e);
            throw e;
        } catch (Exception e) {
            Logger.error(e, "unexpected error");
            throw new SshException("unexpected error: " + e.getMessage(), e);
        } finally {
            // Closes the client whenever it is missing, disconnected or unauthenticated, whether
            // that came from an exception or from the default auth path.
            if (ssh == null || !ssh.isConnected() || !ssh.isAuthenticated()) {
                Logger.debug("Due to some error, the SSH tunnel creation did not work, force close");
                closeClient(ssh);
            }
        }

        if (ssh.isConnected() && ssh.isAuthenticated()) {
            return new SshSession(settings, ssh);
        }

        Logger.warn("Authentication has failed");
        throw new SshException("authentication failed");
    }

    static final public PortForwarder NULL_FORWARDER = new NullPortForwarder();

    /**
     * Does a non-forced close of the cached session for these settings if that session is still
     * alive, and leaves the cache entry in place; null settings are ignored.
     */
    public static void closeCached(ConnectionSettings settings) {
        if (settings == null) return;
        synchronized (sessions) {
            String cacheKey = SshSession.cacheKey(settings);

            WeakReference<SshSession> cachedRef = sessions.get(cacheKey);
            if (cachedRef != null) {
                SshSession session = cachedRef.get();
                if (session != null) {
                    session.close();
                }
            }
        }
    }

    /**
     * The lock is held through connect, so other acquire, forward and shutdown calls wait for the
     * whole connection and authentication. Before reconnecting, a stale entry is removed, and its
     * session, if still alive, is force-closed along with all its tunnels.
     */
    public static SshSession acquire(ConnectionSettings settings) throws SshException {
        synchronized (sessions) {
            String cacheKey = SshSession.cacheKey(settings);

            if (sessions.containsKey(cacheKey)) {
                SshSession s = sessions.get(cacheKey).get();
                if (s != null && s.isUsable()) {
                    return s;
                } else {
                    sessions.remove(cacheKey);
                    if (s != null) {
                        s.shutdown(true);
                    }
                }
            }

            // if we get here we should return a new session
            SshSession newSession = connect(settings);
            if (newSession == null) {
                throw new SshException("unexpected error, failed to open session");
            }
            // Only a weak reference is cached, so the returned session stays shared only while
            // some caller holds it.
            sessions.put(cacheKey, new WeakReference<>(newSession));
            return newSession;
        }
    }

}
