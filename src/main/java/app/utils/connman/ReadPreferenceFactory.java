package app.utils.connman;

import com.mongodb.ReadPreference;
import com.mongodb.Tag;
import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;

/**
 * Builds driver read preferences from connection settings, and finds and describes saved
 * connections by name.
 */
public final class ReadPreferenceFactory {

    private ReadPreferenceFactory() {
    }

    /** The read preference for a mode and tag sets given as JSON documents, e.g. {dc: "east"}. */
    public static ReadPreference create(ClusterConfig mode, List tagSets) {
        List<TagSet> sets = new ArrayList<>();
        // Each entry is one tag set as JSON; e.g. {dc: "east", rack: 1} gives the tags dc=east and
        // rack=1.
        for (Object json : tagSets) {
            List<Tag> tags = new ArrayList<>();
            for (Map.Entry<String, Object> e : Document.parse(String.valueOf(json)).entrySet()) {
                tags.add(new Tag(e.getKey(), String.valueOf(e.getValue())));
            }
            sets.add(new TagSet(tags));
        }
        // Primary mode takes no tag sets, so any given are dropped for it, as when none are given.
        return mode == ClusterConfig.PRIMARY || sets.isEmpty() ? ReadPreference.valueOf(mode.toUriString())
                : ReadPreference.valueOf(mode.toUriString(), sets);
    }

    public static ConnectionConfig findConnection(String name) {
        List<ConnectionConfig> found = findConnectionsByName(name);
        // Null when no connection has the name; with several, the first in the registry's order.
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<ConnectionConfig> findConnectionsByName(String name) {
        // Exact, case-sensitive name match.
        return ((List<ConnectionConfig>) ConnectionRegistry.getInstance().getSource().getItems()).stream()
                .filter(c -> c.getName().equals(name)).collect(Collectors.toList());
    }

    /** E.g. "Prod: db1:27017 (SCRAM-SHA-256 as app@admin)"; compact leaves out security, anonymous the host names. */
    public static String describe(ConnectionConfig config, boolean compact, boolean anonymous) {
        String text = config.getName() + ": " + config.getServerText(anonymous);
        return compact ? text : text + " (" + config.getSecurityText() + ")";
    }

    public static String describeAll(Collection configs, boolean compact, boolean anonymous) {
        return ((Collection<ConnectionConfig>) configs).stream().map(c -> describe(c, compact, anonymous))
                .collect(Collectors.joining("\n"));
    }
}
