/*
 * Holds every setting of one connection and derives from them what a connect needs: host lists,
 * replica set name, resolved addresses, SSH tunnels, credentials and a connection string for
 * tools. Fields are handled by reflection over the whole class chain: copyFrom copies them and
 * getSignature writes the non-transient, non-secret ones as text. Each secret has a saved
 * SecureValue and a session-only one, and the getters return the session value when it is present.
 * resolveHosts must run before openSshTunnels, which tunnels only the addresses last resolved.
 * Tunnels are cached per host:port until closeTunnels closes and forgets them all.
 */
package app.utils.connman;

import com.mongodb.ServerAddress;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.certs.CertificateUsagePreference;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.tls.TlsProtocol;
import t3.utils.crypto.SecureValue;
import t3.utils.help.UiAction;
import t3.utils.shell.BundledShellVersion;
import t3.utils.shell.ShellSource;
import t3.utils.ssh.PortForwarder;
import t3.utils.ssh.SshAuthType;
import t3.utils.ssh.SshException;
import t3.utils.ssh.SshOptions;
import t3.utils.ssh.SshSession;
import t3.utils.tools.BundledToolVersion;

/**
 * All settings of one MongoDB connection: servers, authentication, TLS, SSH tunnel, read
 * preference, timeouts and shell/tool options. Passwords given with store=false live only in
 * memory.
 */
public class ConnectionConfig extends ConnectionItem implements ConnectionSettings, Cloneable {

    /**
     * Field names that copyFrom skips when withIdentity is false; copyOf passes true, so a copy
     * keeps all four.
     */
    private static final Set<String> IDENTITY = Set.of("id", "groupId", "slot", "uniqueKey");

    // settings written by ConnectionSettingsConverter
    String ci6Value = "";
    boolean useSsl;
    Integer maxConnectionIdleTime = 0;
    String[] visibleDbs = new String[0];
    AuthMechanism authenticationMode = AuthMechanism.NONE;
    String kerberosKdc = "";
    String kerberosRealm = "";
    String kerberosServiceName = "";
    String clientCertPath = "";
    boolean useClientCertPassword;
    SecureValue clientCertPassword = new SecureValue();
    String rootCaCertPath = "";
    CertificateUsagePreference certificateUsagePreference = CertificateUsagePreference.DEFAULT;
    ClusterConfig readPreference = ClusterConfig.DEFAULT;
    boolean sslAllowInvalidHostnames;
    Integer serverSelectionTimeout = 30000;
    Integer socketTimeout = 0;
    Integer connectTimeout = 10000;
    String sniHostName;
    boolean kerberosHostnameCanonicalization;
    boolean readLock;
    ConnectionStringFormat connectionStringFormat = ConnectionStringFormat.STANDARD;
    String srvServer = "";
    String replicaSet = "";
    boolean retryWrites = true;
    boolean useGlobalMongoToolSettings = true;
    BundledToolVersion defaultBundledToolVersion = BundledToolVersion.DEFAULT;
    ShellSource mongoTool;
    ShellSource mongodumpTool;
    ShellSource mongorestoreTool;
    boolean useMongoRcFile;
    String mongoRcFilePath = "";
    ConnectionType connectionType = ConnectionType.STANDALONE;
    /**
     * Read through getHostAddresses, which returns legacyAddresses instead while this list is
     * empty; setHostAddresses stores a copy.
     */
    private List<ConnectionEntry> hostAddresses = new ArrayList<>();
    ClusterConfig shardedClusterReadPreference = ClusterConfig.DEFAULT;
    ConnectionEntry standaloneAddress = new ConnectionEntry("localhost", ConnectionEntry.DEFAULT_PORT);
    String srvReplicaSet = "";
    ClusterConfig srvReadPreference = ClusterConfig.DEFAULT;
    boolean showDbsFromUserRoles = true;
    boolean showAuthDb = true;
    TlsProtocol tlsProtocol;
    private UiAction quickConnectShortcut;
    boolean useGlobalMongoShellSettings = true;
    BundledShellVersion defaultBundledShellVersion = BundledShellVersion.DEFAULT;
    ShellSource mongoShell;
    BundledToolVersion defaultBundledToolVersionV2 = BundledToolVersion.DEFAULT;
    ShellSource mongodumpToolV2;
    ShellSource mongorestoreToolV2;
    /**
     * Elements are treated as Strings by getReadPreferenceSettings and getReadPrefTagSets.
     */
    List readPreferenceTagSets = new ArrayList();
    Boolean useGlobalInitDocNum = true;
    Integer initDocNum = 50;

    // settings written by BaseConverter
    String username = "";
    String authSource = "admin";
    SecureValue dbPassword = new SecureValue();
    boolean storeDbPassword = true;
    boolean storeClientCertPassword = true;
    boolean sshEnabled;
    String sshHost = "";
    int sshPort = 22;
    String sshUser = "";
    SshAuthType sshAuthType = SshAuthType.PASSWORD;
    String sshKeyPath = "";
    boolean sshUsePassphrase;
    SecureValue sshPassword = new SecureValue();
    SecureValue sshPassphrase = new SecureValue();
    boolean storeSshPassword = true;
    boolean storeSshPassphrase = true;

    // state of the current session, never saved
    transient boolean modified;
    transient boolean legacyToolVersion;
    /**
     * Defaults to true, so getSignature sorts the host list unless setNormalized(false) is called;
     * being transient, it is itself left out of the signature.
     */
    private transient boolean normalized = true;
    /**
     * Session-only secrets: filled when a setter gets store=false and returned by the getters in
     * place of the saved value when present; as transient SecureValues they never enter
     * getSignature.
     */
    private transient SecureValue sessionDbPassword = new SecureValue();
    private transient SecureValue sessionClientCertPassword = new SecureValue();
    private transient SecureValue sessionSshPassword = new SecureValue();
    private transient SecureValue sessionSshPassphrase = new SecureValue();
    /**
     * Filled by setServerAddress, setShardServer and setReplicaMembers; read by getHostAddresses
     * only while hostAddresses is empty.
     */
    private transient List<ConnectionEntry> legacyAddresses = new ArrayList<>();
    /**
     * Stored by setSrvHosts and returned by getHosts for a DNS seed list, so it stays empty until
     * something stores the resolved hosts there.
     */
    private transient List<ConnectionEntry> srvHosts = new ArrayList<>();
    /**
     * Null means the mode is derived from the connection type; resolveHosts sets SINGLE when one
     * member is given.
     */
    private transient ClusterConnectionMode clusterMode;
    /**
     * Written by each resolveHosts call and read by openSshTunnels.
     */
    private transient List<ServerAddress> resolvedHosts = new ArrayList<>();
    private transient List<byte[]> rootCertificates = new ArrayList<>();
    /**
     * Keyed by "host:port"; copyFrom skips this field, so the target keeps its own map of tunnels.
     */
    private transient Map<String, PortForwarder> tunnels = new LinkedHashMap<>();
    private transient TopologyListeners topologyListeners = new TopologyListeners();

    public static ConnectionConfig createBlank() {
        ConnectionConfig config = new ConnectionConfig();
        // The only difference from new ConnectionConfig() is that a unique key is taken from
        // ReservedKeys.next().
        config.setUniqueKey(ReservedKeys.next());
        return config;
    }

    /** A full copy, including passwords given for this session only. */
    public static ConnectionConfig copyOf(ConnectionConfig config) {
        ConnectionConfig copy = new ConnectionConfig();
        // withIdentity is true, so the copy keeps id, groupId, slot and uniqueKey of the source.
        copy.copyFrom(config, true);
        return copy;
    }

    /** Copies every setting of the other config; id, group, slot and unique key only when asked. */
    public void copyFrom(ConnectionConfig other, boolean withIdentity) {
        // fields() covers every instance field of this class and its superclasses except
        // colorLabel; static fields are already dropped there.
        for (Field f : fields()) {
            // Identity fields are copied only with withIdentity; tunnels and topologyListeners
            // always stay the target's own.
            if ((withIdentity || !IDENTITY.contains(f.getName())) && !f.getName().equals("tunnels") && !f.getName().equals("topologyListeners")) {
                try {
                    Object v = f.get(other);
                    // Lists and arrays get a shallow copy, so adding to the copy's list leaves the
                    // source alone; the elements, such as ConnectionEntry objects, are shared, as
                    // are SecureValue fields, which are assigned as they are.
                    if (v instanceof List) {
                        v = new ArrayList<>((List<?>) v);
                    } else if (v instanceof Object[]) {
                        v = ((Object[]) v).clone();
                    }
                    // Transient fields are copied too, which is how session-only passwords and
                    // resolved hosts reach the target.
                    f.set(this, v);
                } catch (IllegalAccessException e) {
                    // fields() has already called setAccessible on each field, so the checked
                    // exception is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        }
        // colorLabel is excluded from copying, so the colour it has cached is cleared rather than
        // left matching the settings before the copy.
        getColorLabel().reset();
    }

    private static List<Field> fields() {
        List<Field> list = new ArrayList<>();
        // Starts at ConnectionConfig, not getClass(), and stops before Object, so fields of
        // ConnectionItem and its ancestors are included but those of any subclass are not.
        for (Class<?> c = ConnectionConfig.class; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("colorLabel")) {
                    // Needed so f.get and f.set reach private fields on every level; the list is
                    // built again on each call.
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * The saved settings as text, without secrets, so two configs can be compared. When normalized,
     * the order of the host list does not count.
     */
    public String getSignature() throws IllegalAccessException {
        StringBuilder sb = new StringBuilder();
        for (Field f : fields()) {
            // Transient fields and every SecureValue field are left out, so passwords and session
            // state never enter the text; identity fields such as the id are kept.
            if (Modifier.isTransient(f.getModifiers()) || f.getType() == SecureValue.class) {
                continue;
            }
            Object v = f.get(this);
            // Each host becomes its string and the strings are sorted, e.g. hosts b then a give
            // [a, b] either way, so reordering members leaves the signature unchanged.
            if (normalized && f.getName().equals("hostAddresses")) {
                v = ((List<?>) v).stream().map(String::valueOf).sorted().collect(Collectors.toList());
            }
            // Arrays such as visibleDbs use deepToString so their contents are written; other
            // values use their own toString, and null is written as "null".
            sb.append(f.getName()).append('=').append(v instanceof Object[] ? Arrays.deepToString((Object[]) v) : v).append(';');
        }
        return sb.toString();
    }

    public void setNormalized(boolean normalized) {
        this.normalized = normalized;
    }

    /** Builds the message shown for a failed connect: the causes, each message once. */
    public static String describeError(Throwable t, ConnectionConfig config) {
        StringBuilder sb = new StringBuilder();
        // Walks the cause chain; a throwable that is its own cause ends the loop.
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            String m = c.getMessage();
            // A message is skipped when its text already occurs anywhere in the built string, so a
            // cause message "timeout" after "Read timeout" is dropped as well.
            if (m != null && sb.indexOf(m) < 0) {
                sb.append(sb.length() > 0 ? "\n\n" : "").append(m);
            }
        }
        // With no message anywhere, the outermost exception's simple class name is used, e.g.
        // "NullPointerException"; t must therefore not be null.
        if (sb.length() == 0) {
            sb.append(t.getClass().getSimpleName());
        }
        // With a config, the text is prefixed by its name and its non-anonymous server text, then
        // a blank line.
        return config == null ? sb.toString() : String.format("Connection \"%s\" (%s):%n%n%s", config.getName(), config.getServerText(false), sb);
    }

    public static String getDefaultServiceName() {
        return "mongodb";
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public ConnectionConfig getConfig() {
        return this;
    }

    public ConnectionTitle getTitle() {
        return new ConnectionTitle(getName());
    }

    public String getDisplayName() {
        return getName();
    }

    public String getDescription() {
        return getName() + " (" + getServerText(false) + ")";
    }

    public String getDateText() {
        return getLastAccessedText();
    }

    // ---- servers

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public ConnectionStringFormat getHostType() {
        // Derived from the connection type alone; the connectionStringFormat field is not
        // consulted.
        return connectionType.isDNSSeedlist() ? ConnectionStringFormat.SRV : ConnectionStringFormat.STANDARD;
    }

    public ConnectionStringFormat getTopology() {
        return getHostType();
    }

    public ConnectionEntry getStandaloneAddress() {
        return standaloneAddress;
    }

    public void setStandaloneAddress(ConnectionEntry address) {
        this.standaloneAddress = address;
    }

    /** Replica set or cluster members; entries of an older file are used until saved again. */
    public List<ConnectionEntry> getHostAddresses() {
        // Returns the live list, not a copy, so changes by a caller alter this config.
        return hostAddresses.isEmpty() ? legacyAddresses : hostAddresses;
    }

    public void setHostAddresses(List<ConnectionEntry> hostAddresses) {
        // Stores a copy; null or an empty list makes getHostAddresses fall back to
        // legacyAddresses.
        this.hostAddresses = hostAddresses == null ? new ArrayList<>() : new ArrayList<>(hostAddresses);
    }

    /** The servers named by the settings: SRV hosts appear once resolved. */
    public List<ConnectionEntry> getHosts() {
        // A standalone type gives at most its one address, a DNS seed list gives whatever
        // setSrvHosts last stored, and any other type gives getHostAddresses().
        switch (connectionType) {
            case STANDALONE:
                return standaloneAddress == null ? Collections.emptyList() : List.of(standaloneAddress);
            case DNS_SEEDLIST:
                return srvHosts;
            default:
                return getHostAddresses();
        }
    }

    public List<String> getSeedHosts() {
        // For a seed list the seed is the SRV name itself, not the resolved hosts.
        if (connectionType.isDNSSeedlist()) {
            return getSrvSeeds();
        }
        return getHosts().stream().map(ConnectionEntry::toString).collect(Collectors.toList());
    }

    public List<String> getSrvSeeds() {
        // A blank SRV name gives an empty list.
        return srvServer.trim().isEmpty() ? Collections.emptyList() : List.of(srvServer.trim());
    }

    public String getSrvHost() {
        return srvServer.trim();
    }

    public void setSrvHost(String srvHost) {
        // null is stored as empty; surrounding spaces are kept here and trimmed by getSrvHost and
        // getSrvSeeds.
        this.srvServer = srvHost == null ? "" : srvHost;
    }

    public void setSrvHosts(List srvHosts) {
        // getHosts hands these entries out as ConnectionEntry values.
        this.srvHosts = new ArrayList<>(srvHosts);
    }

    List<ConnectionEntry> getLegacyAddresses() {
        return legacyAddresses;
    }

    void clearLegacyAddresses() {
        // A new list rather than clear(), so a list returned earlier by getLegacyAddresses or
        // getHostAddresses keeps its entries.
        legacyAddresses = new ArrayList<>();
    }

    void setServerAddress(String host, String port) {
        // Blank hosts are ignored and a blank or null port becomes DEFAULT_PORT; a non-numeric
        // port throws NumberFormatException from parseInt. E.g. (" db1 ", "") adds db1 with the
        // default port.
        if (host != null && !host.trim().isEmpty()) {
            legacyAddresses.add(new ConnectionEntry(host.trim(), port == null || port.trim().isEmpty()
                    ? ConnectionEntry.DEFAULT_PORT : Integer.parseInt(port.trim())));
        }
    }

    void setShardServer(String host, int port) {
        // Appends without checking for duplicates, as setReplicaMembers does.
        legacyAddresses.add(new ConnectionEntry(host, port));
    }

    void setReplicaMembers(List<? extends ConnectionEntry> members) {
        legacyAddresses.addAll(members);
    }

    /** The replica set name of the connection type: a DNS seed list keeps its own. */
    public String getReplicaSetName() {
        // Two names are kept, srvReplicaSet for a DNS seed list and replicaSet otherwise;
        // setReplicaSetName writes the one chosen by the current type, so the type must be set
        // first.
        return connectionType.isDNSSeedlist() ? srvReplicaSet : replicaSet;
    }

    public void setReplicaSetName(String replicaSet) {
        if (connectionType.isDNSSeedlist()) {
            this.srvReplicaSet = replicaSet == null ? "" : replicaSet;
        } else {
            this.replicaSet = replicaSet == null ? "" : replicaSet;
        }
    }

    public String getSrvReplicaSetName() {
        return srvReplicaSet;
    }

    public ClusterConfig getReplicaSetConfig() {
        return readPreference;
    }

    public void setReadPreference(ClusterConfig readPreference) {
        this.readPreference = readPreference;
    }

    public ClusterConfig getShardedClusterConfig() {
        return shardedClusterReadPreference;
    }

    public void setShardedClusterConfig(ClusterConfig config) {
        this.shardedClusterReadPreference = config;
    }

    public ClusterConfig getDnsSeedlistConfig() {
        return srvReadPreference;
    }

    public void setDnsSeedlistConfig(ClusterConfig config) {
        this.srvReadPreference = config;
    }

    /** Read preference tag sets, each a JSON document such as {dc: "east"}. */
    public List<String> getReadPreferenceSettings() {
        return readPreferenceTagSets;
    }

    /** The tag sets as a shell array literal, or "undefined" when there are none. */
    public String getReadPrefTagSets() {
        // E.g. tag sets {dc: "east"} and {} give [{dc: "east"}, {}]; each element is joined as it
        // stands, so it must already be valid shell syntax.
        return readPreferenceTagSets.isEmpty() ? "undefined" : "[" + String.join(", ", (List<String>) readPreferenceTagSets) + "]";
    }

    public ClusterConnectionMode getClusterConnectionMode() {
        // An explicit mode wins; otherwise a standalone type gives SINGLE and any other type
        // MULTIPLE.
        return clusterMode != null ? clusterMode
                : connectionType.isStandalone() ? ClusterConnectionMode.SINGLE : ClusterConnectionMode.MULTIPLE;
    }

    public void setClusterConnectionMode(ClusterConnectionMode mode) {
        this.clusterMode = mode;
    }

    public void setClusterMode(ClusterConnectionMode mode) {
        setClusterConnectionMode(mode);
    }

    /**
     * The server addresses to connect to: the given member alone (as a direct connection), or the
     * servers of the settings, with SRV records looked up.
     */
    public List<ServerAddress> resolveHosts(ConnectionEntry entry, ConnectionCallback callback) {
        if (entry != null) {
            // The SINGLE mode stays set on this config after the call, so later
            // getClusterConnectionMode calls return it until it is changed.
            clusterMode = ClusterConnectionMode.SINGLE;
            resolvedHosts = List.of(entry.toServerAddress());
        } else if (connectionType.isDNSSeedlist()) {
            // The callback is used only on this path, so it may be null when an entry is given or
            // the type is not a DNS seed list.
            callback.progress("Resolving DNS seed list " + getSrvHost());
            resolvedHosts = MongoConnector.resolveSrvHosts(this);
        } else {
            // Each call replaces resolvedHosts, which openSshTunnels reads, so resolving must come
            // before tunnelling.
            resolvedHosts = getHosts().stream().map(ConnectionEntry::toServerAddress).collect(Collectors.toList());
        }
        return resolvedHosts;
    }

    // ---- SSH tunnel

    public boolean isSshEnabled() {
        return sshEnabled;
    }

    public boolean isSshTunnelEnabled() {
        return sshEnabled;
    }

    public boolean usesSsh() {
        return sshEnabled;
    }

    public void setSshEnabled(boolean enabled) {
        this.sshEnabled = enabled;
    }

    public String getSshHost() {
        return sshHost;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshServer(String host, int port) {
        this.sshHost = host;
        this.sshPort = port;
    }

    public String getSshUser() {
        return sshUser;
    }

    public void setSshUser(String user) {
        this.sshUser = user;
    }

    public SshAuthType getSshAuthType() {
        return sshAuthType;
    }

    public void setSshAuthType(SshAuthType type) {
        this.sshAuthType = type;
    }

    public boolean usesSshKey() {
        return sshAuthType == SshAuthType.PRIVATE_KEY;
    }

    public String getSshKeyPath() {
        return sshKeyPath;
    }

    public void setSshKey(String path, boolean usePassphrase) {
        this.sshKeyPath = path;
        this.sshUsePassphrase = usePassphrase;
    }

    /** Non-empty (the SSH user) when the tunnel password must be asked for at connect time. */
    public String getSshPassword() {
        // E.g. SSH on, password authentication, not stored and user "ops" gives "ops"; any other
        // combination gives "".
        return sshEnabled && sshAuthType == SshAuthType.PASSWORD && !storeSshPassword ? sshUser : "";
    }

    /** Non-empty (the key path) when the key passphrase must be asked for at connect time. */
    public String getSshKey() {
        return sshEnabled && usesSshKey() && sshUsePassphrase && !storeSshPassphrase ? sshKeyPath : "";
    }

    public void setSshPassword(char[] password, boolean store) {
        storeSshPassword = store;
        // store=true puts the password in the saved field and empties the session one, store=false
        // does the reverse, so only one of the two holds it; the other secret setters follow the
        // same pattern.
        sshPassword = new SecureValue(store ? password : null);
        sessionSshPassword = new SecureValue(store ? null : password);
    }

    public void setSshKeyPassphrase(char[] passphrase, boolean store) {
        storeSshPassphrase = store;
        sshPassphrase = new SecureValue(store ? passphrase : null);
        sessionSshPassphrase = new SecureValue(store ? null : passphrase);
    }

    @Override
    public Proxy getProxy() {
        // No proxy is configured here; every connection is direct.
        return Proxy.NO_PROXY;
    }

    @Override
    public SshOptions getSshOptions() {
        // Each secret uses its session value when present; with sshUsePassphrase off an empty
        // passphrase is passed whatever is stored.
        return new SshOptions(sshEnabled, sshHost, sshPort, sshUser, sshAuthType, sshKeyPath,
                sessionSshPassword.isEmpty() ? sshPassword : sessionSshPassword,
                !sshUsePassphrase ? new SecureValue() : sessionSshPassphrase.isEmpty() ? sshPassphrase : sessionSshPassphrase);
    }

    /** Opens a tunnel to every resolved server; those that fail are logged to the callback. */
    public List<PortForwarder> openSshTunnels(ConnectionCallback callback) {
        callback.progress("Opening SSH tunnel to " + sshHost);
        List<PortForwarder> opened = new ArrayList<>();
        // Only the addresses of the last resolveHosts call are tunnelled; before any call the list
        // is empty and nothing is opened.
        for (ServerAddress address : resolvedHosts) {
            try {
                opened.add(getTunnel(address.getHost(), address.getPort()));
            } catch (SshException e) {
                // A failure is logged as reported but not as an error and the loop goes on, so the
                // result can hold fewer tunnels than servers.
                callback.log("SSH tunnel to " + address + " failed: " + e.getMessage(), true, e, false);
            }
        }
        return opened;
    }

    /** The open tunnel to a server, opened now if there is none. */
    public synchronized PortForwarder getTunnel(String host, int port) throws SshException {
        String key = host + ":" + port;
        PortForwarder forwarder = tunnels.get(key);
        // A cached forwarder that is no longer open is replaced by a new one from
        // SshSession.acquire(this) under the same key.
        if (forwarder == null || !forwarder.isOpen()) {
            forwarder = SshSession.acquire(this).openForwarder(host, port);
            tunnels.put(key, forwarder);
        }
        return forwarder;
    }

    /** Registered with the driver when the client is built; see {@link Connection#addTopologyListener}. */
    public TopologyListeners getTopologyListeners() {
        return topologyListeners;
    }

    public synchronized void closeTunnels() {
        for (PortForwarder forwarder : tunnels.values()) {
            // A close failure is logged and the loop continues, so the other forwarders are still
            // closed and the map is cleared either way.
            try {
                forwarder.close();
            } catch (IOException e) {
                Logger.warn(e);
            }
        }
        tunnels.clear();
    }

    // ---- authentication

    public AuthMechanism getAuthMechanism() {
        return authenticationMode;
    }

    public void setAuthMechanism(AuthMechanism mechanism) {
        this.authenticationMode = mechanism;
    }

    public boolean isAuthEnabled() {
        return authenticationMode != AuthMechanism.NONE;
    }

    public boolean requiresAuthentication() {
        return isAuthEnabled();
    }

    @Override
    public boolean requiresLogin() {
        return isAuthEnabled();
    }

    /** LDAP and Kerberos need MongoDB Enterprise. */
    public boolean isEnterprise() {
        return authenticationMode == AuthMechanism.LDAP || authenticationMode == AuthMechanism.KERBEROS;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getAuthSource() {
        return authSource;
    }

    public void setAuthSource(String authSource) {
        this.authSource = authSource == null ? "" : authSource;
    }

    /** The database the user is defined in; external mechanisms use "$external". */
    public String getAuthDatabase() {
        // LDAP, Kerberos and X.509 always use $external whatever authSource says; the rest fall
        // back to "admin" when authSource is empty.
        switch (authenticationMode) {
            case LDAP:
            case KERBEROS:
            case X509:
                return "$external";
            default:
                return authSource.isEmpty() ? "admin" : authSource;
        }
    }

    public String getDatabase() {
        return getAuthDatabase();
    }

    private boolean takesPassword() {
        // X.509 authenticates by certificate, so it needs no password here.
        return authenticationMode != AuthMechanism.NONE && authenticationMode != AuthMechanism.X509;
    }

    /** Non-empty (the user name) when the database password must be asked for at connect time. */
    public String getPrimaryCredential() {
        // E.g. SCRAM with storeDbPassword false and user "app" gives "app"; no authentication,
        // X.509 or a stored password give "".
        return takesPassword() && !storeDbPassword ? username : "";
    }

    public SecureValue getPassword() {
        // The session password wins when present, otherwise the saved one is returned.
        return sessionDbPassword.isEmpty() ? dbPassword : sessionDbPassword;
    }

    public void setDbPassword(char[] password, boolean store) {
        storeDbPassword = store;
        dbPassword = new SecureValue(store ? password : null);
        sessionDbPassword = new SecureValue(store ? null : password);
    }

    public String getKerberosKdc() {
        return kerberosKdc;
    }

    public String getKerberosRealm() {
        return kerberosRealm;
    }

    public String getServiceName() {
        return kerberosServiceName;
    }

    public void setKerberos(String kdc, String realm, String serviceName, boolean canonicalize) {
        this.kerberosKdc = kdc;
        this.kerberosRealm = realm;
        this.kerberosServiceName = serviceName;
        this.kerberosHostnameCanonicalization = canonicalize;
    }

    public boolean isKerberosHostnameCanonicalization() {
        return kerberosHostnameCanonicalization;
    }

    public Boolean getCanonicalizeHostName() {
        return kerberosHostnameCanonicalization;
    }

    // ---- TLS

    public boolean isSslEnabled() {
        return useSsl;
    }

    public void setSslEnabled(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean isInvalidHostNameAllowed() {
        return sslAllowInvalidHostnames;
    }

    public void setInvalidHostNameAllowed(boolean allowed) {
        this.sslAllowInvalidHostnames = allowed;
    }

    public CertificateUsagePreference getSslTrustSetting() {
        return certificateUsagePreference;
    }

    public CertificateUsagePreference getRootCaSource() {
        return certificateUsagePreference;
    }

    public void setRootCa(CertificateUsagePreference source, String path) {
        this.certificateUsagePreference = source;
        this.rootCaCertPath = path == null ? "" : path;
    }

    public String getRootCaPath() {
        return rootCaCertPath;
    }

    public void addRootCertificate(byte[] pem) {
        rootCertificates.add(pem);
    }

    /** The protocol asked for; plain TLS when SSL is on and none was stored. */
    public TlsProtocol getTlsProtocol() {
        // A stored protocol is returned even with SSL off; only the null case with SSL on is
        // filled in.
        return tlsProtocol == null && useSsl ? TlsProtocol.TLS : tlsProtocol;
    }

    public void setTlsProtocol(String protocol) {
        this.tlsProtocol = TlsProtocol.fromString(protocol);
    }

    public String getClientCertPath() {
        return clientCertPath;
    }

    public String getClientCertificatePath() {
        return clientCertPath;
    }

    public void setClientCertPath(String path, boolean usePassword) {
        this.clientCertPath = path == null ? "" : path;
        this.useClientCertPassword = usePassword;
    }

    public void setClientKeyPath(String path) {
        // Sets the path only; the password flag is left as it is.
        this.clientCertPath = path;
    }

    public boolean isClientCertEnabled() {
        // Depends on the path alone, not on useSsl.
        return !clientCertPath.isEmpty();
    }

    public boolean usesClientCert() {
        return isClientCertEnabled();
    }

    public boolean isClientCertPasswordUsed() {
        return useClientCertPassword;
    }

    /** The client certificate password; empty when the certificate has none. */
    public SecureValue getClientCertificatePassword() {
        // With the password flag off an empty value is returned even if one is stored; otherwise
        // the session value wins over the saved one.
        return !useClientCertPassword ? new SecureValue() : sessionClientCertPassword.isEmpty() ? clientCertPassword : sessionClientCertPassword;
    }

    public void setClientCertPassword(char[] password, boolean store) {
        storeClientCertPassword = store;
        clientCertPassword = new SecureValue(store ? password : null);
        sessionClientCertPassword = new SecureValue(store ? null : password);
    }

    void setClientCertPasswordValue(char[] password) {
        // Sets the saved value directly, leaving storeClientCertPassword and the session value
        // unchanged.
        clientCertPassword = new SecureValue(password);
    }

    public void setPassphrase(char[] passphrase, boolean store) {
        // A null passphrase turns the password flag off before null is passed on to the setter.
        useClientCertPassword = passphrase != null;
        setClientCertPassword(passphrase, store);
    }

    boolean shouldStoreClientCertPassword() {
        // Saving applies only when the certificate uses a password and the user chose to store it.
        return useClientCertPassword && storeClientCertPassword;
    }

    /** Non-empty (the certificate path) when its password must be asked for at connect time. */
    public String getSslKey() {
        // Unlike getPrimaryCredential, this also requires useSsl.
        return useSsl && useClientCertPassword && !storeClientCertPassword ? clientCertPath : "";
    }

    /** The client certificate file with its private key. */
    public byte[] getClientKeyData() throws IOException {
        // Read from disk on every call; a missing file raises an IOException.
        return Files.readAllBytes(Paths.get(clientCertPath));
    }

    public ClientKeyInfo getClientKeyInfo() {
        char[] pass = getClientCertificatePassword().getValue();
        // A null password value becomes an empty passphrase string.
        return new ClientKeyInfo(clientCertPath, pass == null ? "" : new String(pass));
    }

    /** Path and passphrase of the client private key. */
    public static final class ClientKeyInfo {
        private final String path;
        private final String passphrase;

        ClientKeyInfo(String path, String passphrase) {
            this.path = path;
            this.passphrase = passphrase;
        }

        public String getPath() {
            return path;
        }

        public String getPassphrase() {
            return passphrase;
        }
    }

    // ---- options

    public Integer getServerSelectionTimeout() {
        return serverSelectionTimeout;
    }

    public Integer getReadTimeout() {
        return socketTimeout;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public Integer getMaxConnectionIdleTime() {
        return maxConnectionIdleTime;
    }

    public void setTimeouts(int serverSelection, int socket, int connect, int maxIdle) {
        // The Integer fields are filled from ints, so after this call none of them is null.
        serverSelectionTimeout = serverSelection;
        socketTimeout = socket;
        connectTimeout = connect;
        maxConnectionIdleTime = maxIdle;
    }

    public boolean isRetryWrites() {
        return retryWrites;
    }

    public void setRetryWrites(boolean retryWrites) {
        this.retryWrites = retryWrites;
    }

    public boolean isReadLock() {
        return readLock;
    }

    public void setReadLock(boolean readLock) {
        this.readLock = readLock;
    }

    /** Database names the user added by hand. */
    public List<String> getCustomDatabaseNames() {
        // Backed by the visibleDbs array: the list has a fixed size, set writes through to the
        // array and add throws UnsupportedOperationException.
        return Arrays.asList(visibleDbs);
    }

    public void setCustomDatabaseNames(List<String> names) {
        // Stores a new array, so later changes to the given list are not seen.
        this.visibleDbs = names.toArray(new String[0]);
    }

    public boolean isListAuthDatabase() {
        return showAuthDb;
    }

    public boolean isListUserDatabases() {
        return showDbsFromUserRoles;
    }

    public void setDatabaseListing(boolean authDb, boolean userDbs) {
        this.showAuthDb = authDb;
        this.showDbsFromUserRoles = userDbs;
    }

    public UiAction getQuickConnectShortcut() {
        return quickConnectShortcut;
    }

    public void setQuickConnectShortcut(UiAction shortcut) {
        this.quickConnectShortcut = shortcut;
    }

    public UiAction getType() {
        return quickConnectShortcut;
    }

    public void applyAction(UiAction action) {
        setQuickConnectShortcut(action);
    }

    @Override
    public String getShortcutText() {
        // Only the first key combination of the action is shown; no action gives "".
        return quickConnectShortcut == null ? "" : quickConnectShortcut.formatFirstKeyCombination();
    }

    // ---- IntelliShell

    public boolean isUseGlobalSettings() {
        return useGlobalMongoShellSettings;
    }

    public ShellSource getMongoShell() {
        return mongoShell;
    }

    public void setShellSettings(boolean useGlobal, ShellSource shell, boolean useMongorc, String mongorcPath) {
        this.useGlobalMongoShellSettings = useGlobal;
        this.mongoShell = shell;
        this.useMongoRcFile = useMongorc;
        this.mongoRcFilePath = mongorcPath == null ? "" : mongorcPath;
    }

    public boolean isMongorcEnabled() {
        return useMongoRcFile;
    }

    public String getMongorcPath() {
        return mongoRcFilePath;
    }

    /** A mongodb:// (or mongodb+srv://) connection string with credentials, for the MongoDB tools. */
    public String getUri() {
        StringBuilder uri = new StringBuilder(getHostType().isSRV() ? "mongodb+srv://" : "mongodb://");
        if (isAuthEnabled() && !username.isEmpty()) {
            // User name and password are URL-encoded as UTF-8, e.g. "a@b" becomes "a%40b", so
            // reserved characters do not split the authority part.
            uri.append(URLEncoder.encode(username, StandardCharsets.UTF_8));
            char[] password = getPassword().getValue();
            // Without a saved or session password only the user name is written, followed by "@".
            if (password != null) {
                uri.append(':').append(URLEncoder.encode(new String(password), StandardCharsets.UTF_8));
            }
            uri.append('@');
        }
        uri.append(getHostType().isSRV() ? getSrvHost() : getHosts().stream().map(ConnectionEntry::toString).collect(Collectors.joining(",")));
        List<String> options = new ArrayList<>();
        // Uses the replicaSet field, not getReplicaSetName, so a seed list's srvReplicaSet is
        // never written here.
        if (connectionType.isReplicaSet() && !replicaSet.isEmpty()) {
            options.add("replicaSet=" + replicaSet);
        }
        if (isAuthEnabled()) {
            options.add("authSource=" + getAuthDatabase());
            // Maps the enum to the driver's mechanism name, e.g. SHA256 gives SCRAM-SHA-256 and
            // LDAP gives PLAIN.
            options.add("authMechanism=" + Map.of(AuthMechanism.SHA1, "SCRAM-SHA-1", AuthMechanism.SHA256, "SCRAM-SHA-256",
                    AuthMechanism.LDAP, "PLAIN", AuthMechanism.KERBEROS, "GSSAPI", AuthMechanism.X509, "MONGODB-X509").get(authenticationMode));
        }
        if (useSsl) {
            options.add("tls=true");
        }
        return uri.append("/").append(options.isEmpty() ? "" : "?" + String.join("&", options)).toString();
    }

    // ---- texts for the connection manager

    @Override
    public String getServerText(boolean anonymous) {
        switch (connectionType) {
            case DNS_SEEDLIST:
                // Anonymous texts hide addresses, e.g. a replica set with three members gives
                // "Replica set (3 members)".
                return anonymous ? "DNS seed list" : "mongodb+srv://" + getSrvHost();
            case STANDALONE:
                return anonymous ? "Standalone" : String.valueOf(standaloneAddress);
            default:
                // Every type other than DNS seed list and standalone is labelled a replica set
                // when isReplicaSet holds, otherwise a sharded cluster.
                String kind = connectionType.isReplicaSet() ? "Replica set" : "Sharded cluster";
                return anonymous ? kind + " (" + getHostAddresses().size() + " members)"
                        : getHostAddresses().stream().map(String::valueOf).collect(Collectors.joining(", "));
        }
    }

    @Override
    public String getSecurityText() {
        List<String> parts = new ArrayList<>();
        // E.g. user "app" with an empty authSource and password authentication gives app@admin
        // followed by the mechanism label in parentheses.
        parts.add(isAuthEnabled() ? username + "@" + getAuthDatabase() + " (" + authenticationMode.getLabel() + ")" : "No authentication");
        if (useSsl) {
            parts.add("TLS");
        }
        if (sshEnabled) {
            parts.add("SSH tunnel");
        }
        return String.join(", ", parts);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id alone, so configs with different settings but the same id are equal,
        // and hashCode agrees with that.
        return o instanceof ConnectionConfig && getId().equals(((ConnectionConfig) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
