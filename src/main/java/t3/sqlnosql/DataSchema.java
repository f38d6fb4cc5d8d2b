package t3.sqlnosql;

import java.util.EnumMap;
import java.util.Map;

import t3.sqlnosql.model.ColumnType;
import t3.utils.document.FieldType;

/**
 * Which document field type a kind of SQL column becomes when no type is chosen for it.
 */
public final class DataSchema {
    /**
     * Keyed by column kind; mapping a kind again replaces its earlier type.
     */
    private final Map<ColumnType, FieldType> types = new EnumMap<>(ColumnType.class);

    /**
     * Returns this so mappings can be chained.
     */
    public DataSchema map(ColumnType columnType, FieldType fieldType) {
        types.put(columnType, fieldType);
        return this;
    }

    /** Kinds that are not mapped become strings. */
    public FieldType typeFor(ColumnType columnType) {
        return types.getOrDefault(columnType, FieldType.STRING);
    }
}
