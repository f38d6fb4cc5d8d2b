package t3.utils.export.gui.wizard.types;

/**
 * What kind of source a source wizard edits.
 */
public enum QueryType {
    FIND_QUERY,
    AGGREGATE_QUERY,
    /**
     * A connection tree node; the source wizard lets its collection stay empty to mean a whole
     * database.
     */
    CONNECTION_TREE_ITEM
}
