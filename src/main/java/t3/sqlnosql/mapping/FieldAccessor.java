package t3.sqlnosql.mapping;

import t3.utils.document.FieldType;

/**
 * A document field filled from a column, converted to a field type (null: the column's default).
 */
public interface FieldAccessor {
    String getColumn();

    /**
     * Null keeps the column's own conversion.
     */
    FieldType getFieldType();

    String getName();
}
