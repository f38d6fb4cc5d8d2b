package t3.eldanex.gui.history;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import mongo.utils.AppPaths;
import mongo.utils.XStreamFactory;

/**
 * The executed queries of one kind of tab, newest first, kept in a file of the user's settings
 * folder.
 */
public class HistoryStore {

    private final Path file;
    private final int maxItems;
    private List<QueryItem> items;

    /**
     * @param fileName file in the settings folder
     * @param maxItems the oldest entries beyond this count are dropped (0: no limit)
     */
    protected HistoryStore(String fileName, int maxItems) {
        this.file = AppPaths.resolveFile(fileName);
        this.maxItems = maxItems;
    }

    private static XStream xstream() {
        XStream xstream = XStreamFactory.create();
        // Instant is allowed for the items' lastModified values, on top of whatever the factory
        // allows.
        xstream.allowTypes(new Class[] {Instant.class});
        return xstream;
    }

    /** The entries, read from the file on first use. */
    @SuppressWarnings("unchecked")
    protected synchronized List<QueryItem> items() {
        // The list is loaded once. Later calls return that same list, so changes live in memory
        // until the next save.
        if (items == null) {
            items = new ArrayList<>();
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    items.addAll((List<QueryItem>) xstream().fromXML(reader));
                } catch (IOException | RuntimeException e) {
                    Logger.warn(e, "Cannot read " + file);
                }
            }
        }
        return items;
    }

    protected synchronized void save() {
        try {
            // The first save creates the settings folder.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                xstream().toXML(new ArrayList<>(items()), writer);
            }
        } catch (IOException e) {
            Logger.warn(e, "Cannot write " + file);
        }
    }

    /** Puts the item first; an equal older entry is replaced. */
    public synchronized void add(QueryItem item) {
        List<QueryItem> list = items();
        // Removing by equality drops an entry with the same text, so each text appears once and
        // moves to the front.
        list.remove(item);
        list.add(0, item);
        // The list is trimmed from the end, where the oldest entries are. With a limit of 50,
        // adding to 50 entries drops the last one.
        while (maxItems > 0 && list.size() > maxItems) {
            list.remove(list.size() - 1);
        }
        save();
    }

    /** The entries whose name or text contains the search; all for an empty search. */
    public synchronized List<QueryItem> searchItems(String search) {
        // The result is a new list, so changing it leaves the history unchanged.
        return items().stream().filter(item -> search.isEmpty() || item.matches(search)).collect(Collectors.toList());
    }

    /** Removes the given entries; true when one was there. */
    public synchronized boolean deleteItems(List<?> toDelete) {
        // Entries are removed by equals: same class and same text. The file is written only when
        // something was removed.
        boolean removed = items().removeAll(toDelete);
        if (removed) {
            save();
        }
        return removed;
    }

    /** Removes every entry; true when there was one. */
    public synchronized boolean clearItems() {
        boolean hadItems = !items().isEmpty();
        items().clear();
        // The file is written even when the list was already empty.
        save();
        return hadItems;
    }
}
