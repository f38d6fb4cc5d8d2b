package t3.utils.export.source;

/**
 * The kinds of export source, as saved under the "type" key.
 */
public enum ExportSourceType {
    /**
     * Values are saved by name under "type", so renaming or removing one changes how saved maps
     * are read.
     */
    NON_SAVEABLE,
    FIND_QUERY,
    AGGREGATION_QUERY,
    COLLECTION,
    DATABASE,
    SERVER,
    SYSTEM_COLLECTIONS_NODE,
    COLLECTIONS_NODE,
    VIEWS_NODE,
    GRID_FS_NODE,
    GRID_FS_BUCKET
}
