package t3.sqlnosql.metadata;

import java.util.List;

import t3.sqlnosql.model.TableSchema;

/**
 * A table's schema with the foreign keys it holds and the foreign keys that reference it.
 */
public final class TableDescriptor {
    private final TableSchema schema;
    private final List<ForeignKey> foreignKeys;
    /**
     * Keys of other tables whose target is this table; foreignKeys are those with this table as
     * source.
     */
    private final List<ForeignKey> referencingKeys;

    public TableDescriptor(TableSchema schema, List<ForeignKey> foreignKeys, List<ForeignKey> referencingKeys) {
        this.schema = schema;
        this.foreignKeys = foreignKeys;
        this.referencingKeys = referencingKeys;
    }

    public TableSchema getSchema() {
        return schema;
    }

    public List<ForeignKey> getForeignKeys() {
        return foreignKeys;
    }

    public List<ForeignKey> getReferencingKeys() {
        return referencingKeys;
    }
}
