package t3.utils.sqlexport.model;

/**
 * Type of a field in an SQL export: a column type or a key/value column.
 */
public interface ExportType
{
    /**
     * The type as written in SQL, e.g. "BIGINT"; KeyField gives "KEY".
     */
    String getName();
}
