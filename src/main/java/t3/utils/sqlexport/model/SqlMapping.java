package t3.utils.sqlexport.model;

import t3.utils.document.FieldType;

/**
 * Name and type of one field of a mapping tree, below the mapping of its parent field.
 */
public class SqlMapping
{
    /**
     * Null at the root of a mapping tree.
     */
    private final SqlMapping parent;
    private final String name;
    private final MappingType type;

    public SqlMapping( SqlMapping parent, String name, MappingType type )
    {
        this.parent = parent;
        this.name = name;
        this.type = type;
    }

    public SqlMapping getParent()
    {
        return parent;
    }

    public String getName()
    {
        return name;
    }

    public MappingType getType()
    {
        return type;
    }

    /**
     * The BSON type of the field as a column; containers are Object or Array, a field still being
     * defined is Unknown.
     */
    public SqlColumn getColumn()
    {
        if ( type instanceof SqlColumn )
        {
            return (SqlColumn) type;
        }
        // Containers and placeholders get a new column on each call; since SqlColumn compares by
        // type, two calls still give equal columns.
        return new SqlColumn( type == ContainerType.OBJECT ? FieldType.OBJECT
                : type == ContainerType.ARRAY ? FieldType.ARRAY : FieldType.UNKNOWN );
    }
}
