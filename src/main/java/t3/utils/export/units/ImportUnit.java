/*
 * Holds one restore: a dump path, the restore options and the per-collection items. It is saved to
 * a map with the type tag "BSONImportUnit" and read back by fromMap. Options and items go through
 * their own toList/fromList and toMap/fromMap, so the saved map holds only lists, maps and strings
 * at this level.
 */
package t3.utils.export.units;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.task.ExportUnit;
import t3.utils.export.formatoptions.FormatOptionsItem;
import t3.utils.export.formatoptions.ImportOptions;

/**
 * One mongorestore run of a BSON import: the dump folder or file, the restore options and the
 * collections it restores.
 */
public class ImportUnit extends ExportUnit {

    private final Path source;
    private final ImportOptions restoreOptions;
    private final List<FormatOptionsItem> collections;

    public ImportUnit(Path source, ImportOptions restoreOptions, List<FormatOptionsItem> collections) {
        this.source = source;
        this.restoreOptions = restoreOptions;
        this.collections = collections;
    }

    @SuppressWarnings("unchecked")
    public static ImportUnit fromMap(Map m) {
        // Each entry of the saved collections list becomes a FormatOptionsItem, in the same order;
        // a missing "collections" key throws NullPointerException.
        List<FormatOptionsItem> items = ((List<Map<String, Object>>) m.get("collections")).stream().map(FormatOptionsItem::fromMap).collect(Collectors.toList());
        return new ImportUnit(Paths.get((String) m.get("source")), ImportOptions.fromList((List<Map<String, Object>>) m.get("options")), items);
    }

    public Path getSource() {
        return source;
    }

    public ImportOptions getRestoreOptions() {
        return restoreOptions;
    }

    public List<FormatOptionsItem> getCollections() {
        return collections;
    }

    /** Renamed collections are restored one by one, so their indexes must be restored too. */
    public boolean requiresIndexes() {
        // True as soon as any one item is renamed; an empty collection list gives false.
        return collections.stream().anyMatch(FormatOptionsItem::isRenamed);
    }

    @Override
    public Map toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("type", "BSONImportUnit");
        m.put("source", source.toString());
        m.put("options", restoreOptions.toList());
        // Collection items are saved in list order, the order fromMap restores.
        m.put("collections", collections.stream().map(FormatOptionsItem::toMap).collect(Collectors.toList()));
        return m;
    }

    @Override
    public String getSummary() {
        // Example: database "shop" with collection "orders" gives "shop.orders", and with no
        // collection just "shop". When all databases are restored, the text is "all databases".
        // The source path comes first, followed by the arrow U+2192.
        String target = restoreOptions.isAllDatabases() ? "all databases"
                : restoreOptions.getDatabase() + (restoreOptions.getCollection() == null ? "" : "." + restoreOptions.getCollection());
        return source + " \u2192 " + target;
    }
}
