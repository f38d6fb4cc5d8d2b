package t3.utils.sqlexport.model;

/**
 * Type of a mapped field: a container ({@link ContainerType}) or a value column ({@link SqlColumn}).
 */
public interface MappingType
{
    /**
     * Containers give "Object" or "Array"; columns give their BSON type description.
     */
    String getName();
}
