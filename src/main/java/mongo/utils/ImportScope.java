package mongo.utils;

/**
 * Whether a node of an import tree is imported: fully, not at all, or in part (some children).
 */
public enum ImportScope {
    TRUE,
    FALSE,
    /**
     * Only some of the node's children are imported.
     */
    MIDDLE
}
