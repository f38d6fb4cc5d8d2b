package t3.utils.document;

import java.util.LinkedHashSet;
import java.util.Set;

import t3.sqlnosql.DataSchema;

/**
 * The tables whose rows fill documents under one type mapping.
 */
public final class TableRegistry {
    private final DataSchema schema;
    /**
     * LinkedHashSet keeps tables in the order first added and ignores repeats.
     */
    private final Set<String> tables = new LinkedHashSet<>();

    public TableRegistry(DataSchema schema) {
        this.schema = schema;
    }

    public void add(String table) {
        tables.add(table);
    }
}
