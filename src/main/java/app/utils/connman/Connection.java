package app.utils.connman;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ServerDescription;
import com.mongodb.connection.ServerType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.auth.credentials.UserCredential;
import t3.utils.connman.members.DataServerEntry;
import t3.utils.connman.members.ServerEntry;
import t3.utils.connman.model.ConnectionEntry;
import t3.utils.connman.mongo.CollectionInfo;
import t3.utils.connman.mongo.CollectionType;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.version.ServerVersion;
import t3.utils.tree.async.AsyncRunner;
import t3.utils.users.model.UserInfo;

/**
 * An open (or, built from a config alone, a closed) connection: the driver client plus what has been
 * read from the server. Database listings are loaded lazily, in the background when a callback is
 * given, and kept in a {@link ConnectionCache}.
 */
public class Connection {

    private final ConnectionConfig config;
    private final MongoClient client;
    private final MongoConnector connector;
    /**
     * These are volatile because background loads and driver threads read them. databaseNames is
     * replaced as a whole, never edited in place.
     */
    private volatile boolean connected;
    private volatile List<String> databaseNames = new ArrayList<>();
    /**
     * Holds ServerVersion.of(0) until setServerVersion is called.
     */
    private ServerVersion serverVersion = ServerVersion.of(0);
    private String featureCompatibilityVersion;
    private UserInfo userInfo;
    private Document serverStatus = new Document();
    /**
     * Copy-on-write lets close() notify while listeners add or remove themselves. The set form
     * ignores duplicate listeners.
     */
    private final Set<ConnectionListener> listeners = new CopyOnWriteArraySet<>();
    private final ConnectionCache cache = new ConnectionCache();
    private final NodeColors colors;

    /** A closed connection for a config, e.g. after a failed connect. */
    public Connection(ConnectionConfig config) {
        // Without a client the connection counts as not connected.
        this(config, null, MongoConnector.getInstance());
    }

    public Connection(ConnectionConfig config, MongoClient client, MongoConnector connector) {
        this.config = config;
        this.client = client;
        this.connector = connector;
        this.connected = client != null;
        // Without a config, colours come from an empty ConnectionItem.
        this.colors = new NodeColors(config == null ? new ConnectionItem() : config);
    }

    public ConnectionConfig getConfig() {
        return config;
    }

    public MongoClient getClient() {
        return client;
    }

    public MongoClient getMongoClient() {
        return client;
    }

    public MongoDatabase getDatabase(String name) {
        // This needs a client. A connection built from a config alone has none.
        return client.getDatabase(name);
    }

    public UUID getId() {
        return config.getId();
    }

    public UUID getUuid() {
        return getId();
    }

    public String getName() {
        return config.getName();
    }

    public String getDisplayName() {
        return config.getDisplayName();
    }

    public String getDescription() {
        return config.getDescription();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Marks the connection closed, closes its SSH tunnels and tells the listeners. */
    public void close() {
        // The flag is cleared first so listeners already see isConnected() as false. The driver
        // client itself is not closed here.
        connected = false;
        config.closeTunnels();
        listeners.forEach(l -> l.connectionClosed(this));
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** The listener runs (on a driver thread) whenever the servers of the cluster change. */
    public void addTopologyListener(Runnable listener) {
        config.getTopologyListeners().add(listener);
    }

    public ConnectionCache getCache() {
        return cache;
    }

    public NodeColors getColorRegistry() {
        return colors;
    }

    // ---- server facts

    public ServerVersion getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String version) {
        this.serverVersion = ServerVersion.parse(version);
    }

    public boolean isAtLeast(ServerVersion version) {
        return serverVersion.isAtLeast(version);
    }

    public boolean isVersionAtLeast(ServerVersion version) {
        return isAtLeast(version);
    }

    public boolean supports(ServerVersion version) {
        return isAtLeast(version);
    }

    public String getFeatureCompatibilityVersion() {
        return featureCompatibilityVersion;
    }

    public void setFeatureCompatibilityVersion(String version) {
        this.featureCompatibilityVersion = version;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The user the connection logs in as, or null without authentication. */
    public UserCredential getUser() {
        // A new credential object is built on each call.
        return config.isAuthEnabled() ? new UserCredential(config.getUsername(), config.getAuthDatabase()) : null;
    }

    public UserCredential getCredential() {
        return getUser();
    }

    /** Reads the server's hello reply (role, replica set, limits) into {@link #getServerStatus()}. */
    public void readServerStatus() {
        // Replaces the previous document. It stays an empty Document until the first call.
        serverStatus = getDatabase("admin").runCommand(new Document("isMaster", 1));
    }

    public Document getServerStatus() {
        return serverStatus;
    }

    public ClusterConnectionMode getClusterMode() {
        // Without a client, the mode comes from the config.
        return client != null ? client.getClusterDescription().getConnectionMode() : config.getClusterConnectionMode();
    }

    /** The servers the driver knows; data-bearing ones as {@link DataServerEntry}. */
    public List<ServerEntry> getServerEntries() {
        if (client == null) {
            return Collections.emptyList();
        }
        List<ServerEntry> entries = new ArrayList<>();
        for (ServerDescription d : client.getClusterDescription().getServerDescriptions()) {
            // Primaries, secondaries, standalones, mongos routers and load balancers bear data.
            // Arbiters and other types become plain ServerEntry.
            boolean data = d.isPrimary() || d.isSecondary() || d.getType() == ServerType.STANDALONE
                    || d.getType() == ServerType.SHARD_ROUTER || d.getType() == ServerType.LOAD_BALANCER;
            entries.add(data ? new DataServerEntry(d) : new ServerEntry(d));
        }
        // Entries are sorted by display text so the order stays the same between refreshes.
        entries.sort(Comparator.comparing(ConnectionEntry::toString));
        return entries;
    }

    /** A connection string for external tools; see {@link ConnectionConfig#getUri()}. */
    public String getUri() {
        return config.getUri();
    }

    /** True for the same saved connection or one with the same servers. */
    public boolean isSameServer(Connection other) {
        if (other == null) {
            return false;
        }
        if (getId().equals(other.getId())) {
            return true;
        }
        // Host types must match first. SRV configs compare the SRV host ignoring case. Others
        // compare host lists ignoring order and case, so [B:27017, a:27017] equals [a:27017,
        // b:27017].
        return config.getHostType() == other.config.getHostType() && (config.getHostType().isSRV()
                ? config.getSrvHost().equalsIgnoreCase(other.config.getSrvHost())
                : sortedHosts(config).equals(sortedHosts(other.config)));
    }

    private static List<String> sortedHosts(ConnectionConfig c) {
        return c.getHosts().stream().map(e -> e.toString().toLowerCase()).sorted().collect(Collectors.toList());
    }

    // ---- databases and collections

    public List<String> getDatabaseNames() {
        return databaseNames;
    }

    public void setDatabaseNames(List<String> names) {
        // The copy leaves the caller's list unchanged. Natural order puts uppercase names before
        // lowercase ones.
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        this.databaseNames = sorted;
    }

    public static boolean isSystemCollection(String db, String collection) {
        return collection != null && collection.startsWith("system.");
    }

    /** "fs" for "fs.files" or "fs.chunks"; null for any other name. */
    public static String getGridFsBucketName(String collection) {
        if (collection == null) {
            return null;
        }
        for (String suffix : new String[] {".files", ".chunks"}) {
            // The length check keeps a bare ".files" from giving an empty bucket. "my.fs.chunks"
            // gives "my.fs".
            if (collection.endsWith(suffix) && collection.length() > suffix.length()) {
                return collection.substring(0, collection.length() - suffix.length());
            }
        }
        return null;
    }

    /**
     * The collection listing of a database. A cached listing is returned at once; otherwise the
     * listing is read now (no callback) or in the background, and null is returned until the
     * callback is told.
     */
    public List<CollectionInfo> loadDatabase(String db, boolean refresh, Consumer callback) {
        if (refresh) {
            cache.invalidateDatabase(db);
        }
        List<CollectionInfo> cached = cache.collections.get(db);
        if (cached != null) {
            return cached;
        }
        if (callback == null) {
            // With no callback the listing is read on the calling thread and blocks it.
            return readCollections(db);
        }
        // A background read starts only when await returns true. Callbacks registered here are
        // told through done() when the read ends.
        if (cache.await(db, callback)) {
            AsyncRunner.run(() -> readCollections(db), null);
        }
        // Null means the listing is pending. A database with no collections gives an empty list
        // instead.
        return null;
    }

    private List<CollectionInfo> readCollections(String db) {
        List<CollectionInfo> infos;
        try {
            infos = new ArrayList<>(connector.listCollectionNames(this, db));
            infos.sort(Comparator.comparing(i -> i.name));
            cache.errors.remove(db);
        } catch (RuntimeException e) {
            Logger.warn(e, "Failed to list the collections of {0}", db);
            infos = new ArrayList<>();
            // String.valueOf keeps a null exception message as the text "null".
            cache.errors.put(db, String.valueOf(e.getMessage()));
        }
        cache.collections.put(db, infos);
        List<CollectionInfo> result = infos;
        // Callbacks run on the reading thread, which is a background thread for asynchronous
        // loads.
        cache.done(db).forEach(c -> c.accept(result));
        return infos;
    }

    /** True while the listing of the database is read in the background. */
    public boolean isLoading(String db) {
        return cache.isWaiting(db);
    }

    public boolean isDatabaseLoaded(String db) {
        return cache.collections.containsKey(db);
    }

    /** The error of the last listing of the database, or null. */
    public String getLoadError(String db) {
        return cache.errors.get(db);
    }

    public void loadCollections(String db, boolean refresh, Consumer callback) {
        loadDatabase(db, refresh, callback);
    }

    private List<String> names(List<CollectionInfo> infos, Predicate<CollectionInfo> filter) {
        // Null passes through, meaning the listing is still loading.
        return infos == null ? null : infos.stream().filter(filter).map(i -> i.name).collect(Collectors.toList());
    }

    private static boolean isCollection(String db, CollectionInfo info, boolean includeGridFs) {
        // Excludes views and system collections. Unless includeGridFs is set, it also excludes
        // every name ending in .files or .chunks after a prefix.
        return info.type != CollectionType.VIEW && !isSystemCollection(db, info.name)
                && (includeGridFs || getGridFsBucketName(info.name) == null);
    }

    /** Names of the collections (not views or system collections); see {@link #loadDatabase}. */
    public List<String> loadCollectionNames(String db, boolean refresh, Consumer callback, boolean includeGridFs) {
        return names(loadDatabase(db, refresh, callback), i -> isCollection(db, i, includeGridFs));
    }

    public List<String> listCollectionNames(String db, boolean refresh, Consumer callback, boolean includeGridFs) {
        return loadCollectionNames(db, refresh, callback, includeGridFs);
    }

    /** Names of the collections, read now if not cached. */
    public List<String> loadCollectionNames(String db, boolean refresh, boolean includeGridFs) {
        return names(loadDatabase(db, refresh, null), i -> isCollection(db, i, includeGridFs));
    }

    /** Names of the collections and, if asked, the views, read now if not cached. */
    public List<String> getCollectionNames(String db, boolean refresh, boolean includeViews) {
        // GridFS collections are always included here.
        return names(loadDatabase(db, refresh, null), i -> !isSystemCollection(db, i.name) && (includeViews || i.type != CollectionType.VIEW));
    }

    public List<String> loadViewNames(String db, Consumer callback) {
        return names(loadDatabase(db, false, callback), i -> i.type == CollectionType.VIEW);
    }

    public List<String> loadSystemCollectionNames(String db, Consumer callback, boolean refresh) {
        return names(loadDatabase(db, refresh, callback), i -> isSystemCollection(db, i.name));
    }

    /** Names of the GridFS buckets: prefixes that have both a .files and a .chunks collection. */
    public List<String> loadBucketNames(String db, Consumer callback) {
        List<String> all = names(loadDatabase(db, false, callback), i -> i.type != CollectionType.VIEW);
        // From "fs.files", "fs.chunks" and "a.files" this gives ["fs"], since "a" has no .chunks
        // collection.
        return all == null ? null : all.stream().filter(n -> n.endsWith(".files"))
                .map(Connection::getGridFsBucketName).filter(b -> all.contains(b + ".chunks")).collect(Collectors.toList());
    }

    /** The listing entry of a collection or view, or null when not loaded or absent. */
    public CollectionInfo getCollectionInfo(String db, String name) {
        // Only reads the cache and never starts a load.
        List<CollectionInfo> infos = cache.collections.get(db);
        return infos == null ? null : infos.stream().filter(i -> i.name.equals(name)).findFirst().orElse(null);
    }

    /**
     * The index names of a collection: cached ones at once, otherwise read in the background with
     * the callback told when done (null returned meanwhile). Views have no indexes.
     */
    public List<String> loadIndexNames(String db, String collection, CollectionType kind, Consumer callback) {
        // Database names cannot contain '.', so a key like "shop.orders" never clashes with a
        // database key in the same cache.
        String key = db + "." + collection;
        // Views return an empty list at once. Other collections return null when their names are
        // not cached.
        List<String> cached = getIndexNames(db, collection, kind);
        if (cached != null) {
            return cached;
        }
        if (cache.await(key, callback)) {
            AsyncRunner.run(() -> {
                List<String> names = new ArrayList<>();
                try {
                    MongoCollection<Document> coll = getDatabase(db).getCollection(collection);
                    coll.listIndexes().forEach(d -> names.add(d.getString("name")));
                } finally {
                    cache.indexes.put(key, names);
                    cache.done(key).forEach(c -> c.accept(names));
                }
            }, null);
        }
        return null;
    }

    public List<String> getIndexNames(String db, String collection, CollectionType kind) {
        // Null means the index names have not been loaded.
        return kind == CollectionType.VIEW ? Collections.emptyList() : cache.indexes.get(db + "." + collection);
    }

    @Override
    public String toString() {
        return getName();
    }
}
