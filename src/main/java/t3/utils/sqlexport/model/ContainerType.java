/*
 * The two container kinds, Object and Array, each with the display name that getName returns.
 */
package t3.utils.sqlexport.model;

/**
 * Field types that hold other fields.
 */
public enum ContainerType implements MappingType
{
    OBJECT( "Object" ),
    ARRAY( "Array" );

    private final String name;

    ContainerType( String name )
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }
}
