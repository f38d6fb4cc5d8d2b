/*
 * Wraps one FieldType as the MappingType of a value column, named by that type's description, and
 * compares by the wrapped type.
 */
package t3.utils.sqlexport.model;

import java.util.Objects;

import t3.utils.document.FieldType;

/**
 * A value field of one BSON type.
 */
public final class SqlColumn implements MappingType
{
    private final FieldType fieldType;

    public SqlColumn( FieldType fieldType )
    {
        this.fieldType = fieldType;
    }

    public FieldType getFieldType()
    {
        return fieldType;
    }

    @Override
    public String getName()
    {
        return fieldType.getDescription();
    }

    @Override
    public boolean equals( Object o )
    {
        // Equal only to another SqlColumn that holds the same FieldType reference; hashCode agrees
        // with this, and a null fieldType hashes to 0.
        return o instanceof SqlColumn && ((SqlColumn) o).fieldType == fieldType;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( fieldType );
    }
}
