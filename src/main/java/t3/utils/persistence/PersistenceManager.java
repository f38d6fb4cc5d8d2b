package t3.utils.persistence;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import mongo.utils.AppPaths;
import mongo.utils.XStreamFactory;
import t3.utils.state.PersistedState;

/**
 * Keeps saved component states in the app's home folder, one XML file per id: the class of the
 * state and its values.
 */
public final class PersistenceManager {

    private static final PersistenceManager INSTANCE = new PersistenceManager();

    private final XStream xstream = XStreamFactory.create();

    public static PersistenceManager getInstance() {
        return INSTANCE;
    }

    private Path file(String id) {
        return AppPaths.resolveFile("state-" + id + ".xml");
    }

    /** The state saved under the id, or null when none was saved or it cannot be read. */
    public PersistedState load(String id) {
        Path f = file(id);
        if (!Files.isRegularFile(f)) {
            return null;
        }
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            Map<?, ?> saved = (Map<?, ?>) xstream.fromXML(r);
            return (PersistedState) Class.forName((String) saved.get("class")).getConstructor(Map.class).newInstance(saved.get("values"));
        } catch (Exception e) {
            Logger.warn(e, "Cannot read the saved state {}", id);
            return null;
        }
    }

    public void save(String id, PersistedState state) {
        try (Writer w = Files.newBufferedWriter(file(id), StandardCharsets.UTF_8)) {
            Map<String, Object> saved = new HashMap<>();
            saved.put("class", state.getClass().getName());
            saved.put("values", state.toMap());
            xstream.toXML(saved, w);
        } catch (Exception e) {
            Logger.warn(e, "Cannot save the state {}", id);
        }
    }
}
