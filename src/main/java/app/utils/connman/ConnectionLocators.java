/*
 * Keeps the saved SQL connection settings in memory, read once from an XML file when the single
 * instance is built. A metadata provider is made for an id on first lookup and cached. save
 * replaces an entry, closes its cached provider, writes the whole list back and then tells the
 * listeners. A file that failed to load is set aside on the next save instead of being
 * overwritten.
 */
package app.utils.connman;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import mongo.utils.AppPaths;
import t3.eldanex.mongodb.app.EventSource;
import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.utils.connman.listeners.ChangeListener;

/** The saved SQL connections (sql-connections.xml), each reached through one metadata provider. */
public final class ConnectionLocators {

    private static ConnectionLocators instance;

    private final Path file;
    private final List<SqlConnectionConfig> items = new ArrayList<>();
    private final Map<UUID, MetadataProvider> providers = new HashMap<>();
    private final EventSource<ChangeListener> listeners = new EventSource<>();
    /**
     * Set when the file existed but could not be read; the next save then moves that file aside
     * before writing.
     */
    private boolean unreadable;

    ConnectionLocators(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                // If reading or the cast fails, nothing is added, so the list stays empty and only
                // unreadable records the failure.
                items.addAll((List<SqlConnectionConfig>) xstream().fromXML(in));
            } catch (Exception e) {
                unreadable = true;
                Logger.error(e, "Failed to read the SQL connections from {}", file);
            }
        }
    }

    /**
     * Built on first call, under the class lock, so concurrent callers share one instance.
     */
    public static synchronized ConnectionLocators getInstance() {
        if (instance == null) {
            instance = new ConnectionLocators(AppPaths.resolveFile("sql-connections.xml"));
        }
        return instance;
    }

    private static XStream xstream() {
        // Each read or write builds a fresh XStream that allows the config and UUID classes.
        XStream x = new XStream(new DomDriver("UTF-8"));
        x.allowTypes(new Class[] {SqlConnectionConfig.class, UUID.class});
        return x;
    }

    /** The provider of the saved SQL connection with the id (not yet connected), or null when none is saved. */
    public synchronized MetadataProvider find(UUID id) {
        for (SqlConnectionConfig config : items) {
            if (config.getId().equals(id)) {
                // The provider is cached, so repeated lookups of one id return the same object
                // until save drops it. A null id matches no config and gives null.
                return providers.computeIfAbsent(id, k -> new MetadataProvider(config));
            }
        }
        return null;
    }

    public synchronized List<SqlConnectionConfig> getItems() {
        // A copy of the list, so callers cannot add or remove saved entries; the config objects in
        // it are shared.
        return new ArrayList<>(items);
    }

    /** Saves the connection, replacing the one with its id, and tells the listeners. */
    public void save(SqlConnectionConfig config) {
        synchronized (this) {
            // Remove-then-add moves a replaced entry to the end: saving B' over A, B, C gives A,
            // C, B'.
            items.removeIf(c -> c.getId().equals(config.getId()));
            items.add(config);
            // The old provider was built from the replaced settings, so it is closed and dropped;
            // the next find builds one from the new config.
            MetadataProvider old = providers.remove(config.getId());
            try {
                if (old != null) {
                    old.close();
                }
                Files.createDirectories(file.toAbsolutePath().getParent());
                if (unreadable && Files.exists(file)) {
                    // The file that could not be read is moved aside, not overwritten, so its
                    // connections can still be recovered.
                    Files.move(file, file.resolveSibling(file.getFileName() + ".unreadable-" + System.currentTimeMillis()));
                }
                // Reached only if the move did not throw, so a failed move keeps the flag and the
                // next save tries again.
                unreadable = false;
                try (OutputStream out = Files.newOutputStream(file)) {
                    xstream().toXML(new ArrayList<>(items), out);
                }
            } catch (Exception e) {
                Logger.error(e, "Failed to save the SQL connections to {}", file);
            }
        }
        // Runs after the lock is released, and also after a failed write, since that error is only
        // logged.
        listeners.forEach(ChangeListener::changed);
    }

    /** Told when the saved SQL connections change. */
    public EventSource<ChangeListener> getListeners() {
        return listeners;
    }
}
