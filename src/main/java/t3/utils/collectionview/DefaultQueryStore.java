/*
 * Keeps one saved query per connection, database and collection in a map. The map is read lazily
 * from an XML file on first use and written back in full after each change. A lookup with no entry
 * gives the empty query, and read or write failures are only logged, so the in-memory map stays in
 * use.
 */
package t3.utils.collectionview;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import app.utils.connman.Connection;
import mongo.utils.AppPaths;
import mongo.utils.XStreamFactory;

/**
 * The default query of each collection, per connection, kept in the user's settings folder.
 */
final class DefaultQueryStore {

    private final Path file = AppPaths.resolveFile("default-queries.xml");
    private Map<String, QueryState> queries;

    private static XStream xstream() {
        XStream xstream = XStreamFactory.create();
        // Instant has to be allowed explicitly so that stored queries carrying a timestamp can be
        // read back.
        xstream.allowTypes(new Class[] {Instant.class});
        return xstream;
    }

    private static String key(Connection server, String database, String collection) {
        // For example, connection id c1, database shop and collection orders give the key
        // c1/shop/orders.
        return server.getId() + "/" + database + "/" + collection;
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, QueryState> queries() {
        // A failed read leaves an empty but non-null map, so the file is not read again; the next
        // write replaces it.
        if (queries == null) {
            queries = new HashMap<>();
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    queries.putAll((Map<String, QueryState>) xstream().fromXML(reader));
                } catch (IOException | RuntimeException e) {
                    Logger.warn(e, "Cannot read " + file);
                }
            }
        }
        return queries;
    }

    /** Sets the default query of a collection; null clears it. */
    synchronized void setDefaultQuery(Connection server, String database, String collection, QueryState state) {
        if (state == null) {
            queries().remove(key(server, database, collection));
        } else {
            queries().put(key(server, database, collection), state);
        }
        try {
            // Creates the settings folder when it is missing, so the first save does not fail.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                // The whole map is written each time, so after a successful write the file matches
                // memory.
                xstream().toXML(new HashMap<>(queries()), writer);
            }
        } catch (IOException e) {
            Logger.warn(e, "Cannot write " + file);
        }
    }

    /** The default query of a collection, or the empty query when none is set. */
    synchronized QueryState getDefaultQuery(Connection server, String database, String collection) {
        QueryState state = queries().get(key(server, database, collection));
        // A missing entry gives new QueryState(null), whose filter, projection and sort are {} and
        // whose skip and limit are 0, never null.
        return state != null ? state : new QueryState(null);
    }
}
