package t3.utils.connman.store;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionItem;
import app.utils.connman.ConnectionRegistry;
import mongo.utils.AppPaths;
import t3.utils.connman.listeners.ChangeListener;

/**
 * The saved connections and groups, kept in connections.xml in the application folder. A
 * read-only list loads the file but never writes it.
 */
public class ConnectionList implements ConnectionSource {

    private final boolean readOnly;
    private final Path file;
    /**
     * Groups and connections share one list in saved order. load and replaceItems swap the whole
     * list.
     */
    private List<ConnectionItem> items = new ArrayList<>();
    /** The file exists but could not be read; the next save moves it aside first. */
    private boolean unreadable;
    /**
     * A copy-on-write set lets listeners add or remove themselves while save is notifying them.
     * Each listener is held once.
     */
    private final Set<ChangeListener> listeners = new CopyOnWriteArraySet<>();

    public ConnectionList(boolean readOnly) {
        this(readOnly, AppPaths.resolveFile("connections.xml"));
    }

    public ConnectionList(boolean readOnly, Path file) {
        this.readOnly = readOnly;
        this.file = file;
        // Even a read-only list reads the file here.
        load();
    }

    private static XStream xstream() {
        XStream x = new XStream(new DomDriver("UTF-8"));
        ConnectionRegistry.configure(x);
        return x;
    }

    /** Reads the file; a missing or unreadable file gives an empty list. */
    public synchronized void load() {
        unreadable = false;
        // A missing or zero-length file counts as empty, not unreadable, so the next save never
        // moves it aside.
        if (!Files.exists(file) || file.toFile().length() == 0) {
            items = new ArrayList<>();
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            // The result is copied into an ArrayList so that add and remove work whatever list
            // type was read back.
            items = new ArrayList<>((List<ConnectionItem>) xstream().fromXML(in));
        } catch (Exception e) {
            Logger.error(e, "Failed to read the connections from {0}", file);
            items = new ArrayList<>();
            unreadable = true;
        }
    }

    /** Writes the file (through a temporary copy) and tells the listeners. */
    public synchronized void save() {
        // A read-only list skips writing, but its listeners are still notified below.
        if (!readOnly) {
            try {
                Files.createDirectories(file.toAbsolutePath().getParent());
                // Writing to a sibling temp file first means a failed write leaves the existing
                // file untouched.
                Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
                try (OutputStream out = Files.newOutputStream(tmp)) {
                    xstream().toXML(new ArrayList<>(items), out);
                }
                // The unreadable file is moved aside before it is replaced. If this move throws,
                // the flag stays set and the next save tries again.
                if (unreadable && Files.exists(file)) {
                    // The file that could not be read is kept next to the new one, not replaced.
                    Files.move(file, file.resolveSibling(file.getFileName() + ".unreadable-" + System.currentTimeMillis()));
                }
                unreadable = false;
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Logger.error(e, "Failed to save the connections to {0}", file);
            }
        }
        // Listeners run even when the list is read-only or saving failed.
        listeners.forEach(ChangeListener::changed);
    }

    @Override
    public synchronized List<ConnectionConfig> getItems() {
        // Returns a new list of the connections only, in list order, without the groups.
        return items.stream().filter(i -> !i.isGroup()).map(i -> (ConnectionConfig) i).collect(Collectors.toList());
    }

    @Override
    public List<ConnectionConfig> getAllItems() {
        List<ConnectionConfig> all = new ArrayList<>(getItems());
        // Never-connected entries map to Instant.MIN and sort last. List.sort is stable, so
        // entries with equal times keep their list order.
        all.sort(Comparator.comparing((ConnectionConfig c) -> c.getLastConnected() == null ? Instant.MIN : c.getLastConnected()).reversed());
        return all;
    }

    @Override
    public synchronized List<ConnectionItem> getGroups() {
        return items.stream().filter(ConnectionItem::isGroup).collect(Collectors.toList());
    }

    @Override
    public synchronized void replaceItems(List newItems) {
        // Groups end up ahead of all connections. The connections take the order of newItems,
        // whose elements are not checked.
        List<ConnectionItem> list = new ArrayList<>(getGroups());
        list.addAll(newItems);
        items = list;
        save();
    }

    /** Adds an item at the index among the connections (or groups), or at the end for -1. */
    public synchronized void add(ConnectionItem item, int index) {
        List<? extends ConnectionItem> same = item.isGroup() ? getGroups() : getItems();
        // The index counts only items of the same kind. For example, with [G1, A, B], adding a
        // connection at 1 inserts it before B. A negative or too large index appends at the end of
        // the whole list.
        int at = index < 0 || index >= same.size() ? items.size() : items.indexOf(same.get(index));
        items.add(at, item);
        save();
    }

    /** Replaces the item with the given id by another, in place. */
    public synchronized boolean replace(UUID id, ConnectionItem item) {
        // Only the first item with the id is replaced. Nothing is saved when no id matches.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                items.set(i, item);
                save();
                return true;
            }
        }
        return false;
    }

    /** Removes the items with these ids; connections of a removed group move out of it. */
    public synchronized void remove(Set<UUID> ids) {
        items.removeIf(i -> ids.contains(i.getId()));
        // Connections of a removed group move to the top level instead of being removed with it.
        items.stream().filter(i -> ids.contains(i.getGroupId())).forEach(i -> i.setGroupId(null));
        save();
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }
}
