/*
 * Wraps a caller-supplied list of tool options, which add and addAll change in place, and derives
 * the restore scope from it. value finds the first option with a given flag, and the scope checks
 * build on the --db and --collection values. toList and fromList save and rebuild the options as
 * flag and value maps.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mongo.utils.ToolOption;

/**
 * The mongorestore options of one BSON import unit. What is restored follows from them: an
 * archive, all databases, a whole database (--db) or one collection (--db and --collection).
 */
public class ImportOptions {

    private final List<ToolOption> options;

    public ImportOptions(List<ToolOption> options) {
        // The list is kept, not copied, so it must be mutable for add and addAll to work.
        this.options = options;
    }

    public void add(ToolOption option) {
        options.add(option);
    }

    public void addAll(Collection<ToolOption> more) {
        options.addAll(more);
    }

    public List<ToolOption> getOptions() {
        return options;
    }

    private String value(String flag) {
        for (ToolOption o : options) {
            if (o.getFlag().equals(flag)) {
                // A flag with a null value counts as present with an empty value, so a bare
                // --archive still makes isArchive true.
                return o.getValue() == null ? "" : o.getValue();
            }
        }
        return null;
    }

    public List<String> getArguments() {
        List<String> args = new ArrayList<>();
        options.forEach(o -> args.addAll(o.toArguments()));
        return args;
    }

    public boolean isArchive() {
        return value("--archive") != null;
    }

    public boolean isAllDatabases() {
        // Only --db decides this, so a lone --collection without --db still counts as all
        // databases.
        return getDatabase() == null;
    }

    public boolean isWholeDatabase() {
        return getDatabase() != null && getCollection() == null;
    }

    public String getDatabase() {
        return value("--db");
    }

    public String getCollection() {
        return value("--collection");
    }

    public List<Map<String, Object>> toList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ToolOption o : options) {
            Map<String, Object> m = new HashMap<>();
            m.put("flag", o.getFlag());
            m.put("value", o.getValue());
            list.add(m);
        }
        return list;
    }

    public static ImportOptions fromList(List<Map<String, Object>> list) {
        List<ToolOption> options = new ArrayList<>();
        list.forEach(m -> options.add(new ToolOption((String) m.get("flag"), (String) m.get("value"))));
        return new ImportOptions(options);
    }
}
