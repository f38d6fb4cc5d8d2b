package t3.utils.sqlexport.model;

/**
 * Placeholder type of a mapping that is still being defined.
 */
public enum MappingKind implements MappingType
{
    DEFAULT;

    @Override
    public String getName()
    {
        // A mapping still being defined has an empty name.
        return "";
    }
}
