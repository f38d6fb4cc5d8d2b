/*
 * Keeps key-to-node pairs in field order. Lookups scan the list and act on the first pair with the
 * key.
 */
package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

/**
 * An object of the mapping: named nodes in field order.
 */
public final class ContentList extends Node {
    private final List<Pair> entries = new ArrayList<>();

    /**
     * There is no duplicate check: adding an existing key leaves two pairs, and get, indexOf and
     * remove then see only the first.
     */
    public void add(String key, Node node) {
        entries.add(new Pair<>(key, node));
    }

    /** Puts the node at a position; a key that is present already is replaced. */
    public void insert(int index, String key, Node node) {
        // Because the old entry is removed first, the index counts positions without it, and an
        // index past the end appends. Example: on a, b, c, insert(1, "c", n) gives a, c, b, and
        // insert(2, "a", n) gives b, c, a.
        remove(key);
        entries.add(Math.min(index, entries.size()), new Pair<>(key, node));
    }

    public Node remove(String key) {
        int index = indexOf(key);
        return index < 0 ? null : (Node) entries.remove(index).getValue();
    }

    public int indexOf(String key) {
        for (int i = 0; i < entries.size(); i++) {
            // The call is made on the given key, so a null key throws NullPointerException.
            if (key.equals(entries.get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    public Node get(String key) {
        int index = indexOf(key);
        return index < 0 ? null : (Node) entries.get(index).getValue();
    }

    public List<String> getKeys() {
        return entries.stream().map(e -> (String) e.getKey()).collect(Collectors.toList());
    }

    /**
     * Returns the live list, so changes made through it bypass the key replacement in insert.
     */
    public List<Pair> getEntries() {
        return entries;
    }

    /** The dataset of the first column directly in this object, or null. */
    public String getTableName() {
        // Only direct column entries count. Columns nested in arrays or sub-objects are ignored,
        // and an object with no direct column gives null.
        return entries.stream().map(Pair::getValue).filter(ColumnNode.class::isInstance)
                .map(n -> ((ColumnNode) n).getColumn().getDatasetName()).findFirst().orElse(null);
    }

    @Override
    protected void toMap(Map map) {
        List list = new ArrayList();
        for (Pair entry : entries) {
            Map item = new HashMap();
            item.put("key", entry.getKey());
            item.put("node", ((Node) entry.getValue()).toMap());
            list.add(item);
        }
        map.put("entries", list);
    }

    static ContentList fromMap(Map map) {
        ContentList list = new ContentList();
        for (Map item : (List<Map>) map.get("entries")) {
            list.add((String) item.get("key"), Node.fromMap((Map) item.get("node")));
        }
        return list;
    }
}
