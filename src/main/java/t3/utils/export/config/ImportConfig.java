/*
 * Bundles a CSV import's target collection, optional source and CSV options into one saved unit.
 * toMap tags the map with a type and nests each part's own map, and fromMap rebuilds each part
 * from the matching key, so the two must keep using the same keys.
 */
package t3.utils.export.config;

import java.util.HashMap;
import java.util.Map;

import t3.task.ExportUnit;
import t3.utils.export.ImportSource;
import t3.utils.export.formatoptions.CsvOptions;

/**
 * A CSV import: the source, how it is read and the collection it goes to.
 */
public class ImportConfig extends ExportUnit {

    private final ImportTarget target;
    private final ImportSource source;
    private final CsvOptions csvOptions;

    public ImportConfig(ImportTarget target, ImportSource source, CsvOptions csvOptions) {
        this.target = target;
        this.source = source;
        this.csvOptions = csvOptions;
    }

    /**
     * A missing or null source entry gives a null source, but the target entry is required, since
     * ImportTarget.fromMap reads from the map it is given.
     */
    @SuppressWarnings("unchecked")
    public static ImportConfig fromMap(Map m) {
        Map<String, Object> source = (Map<String, Object>) m.get("source");
        return new ImportConfig(ImportTarget.fromMap((Map<String, Object>) m.get("target")), source == null ? null : ImportSource.fromMap(source),
                CsvOptions.fromMap((Map<String, Object>) m.get("csvOptions")));
    }

    public ImportTarget getTarget() {
        return target;
    }

    public ImportSource getSource() {
        return source;
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    @Override
    public Map toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("type", "CSVImportUnit");
        m.put("target", target.toMap());
        // A null source is saved as a null entry, which fromMap reads back as no source.
        m.put("source", source == null ? null : source.toMap());
        m.put("csvOptions", csvOptions.toMap());
        return m;
    }

    @Override
    public String getSummary() {
        // Reads as source, arrow, target; the target side is its database.collection form, such as
        // test.people.
        return source + " \u2192 " + target;
    }
}
