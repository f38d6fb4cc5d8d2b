package mongo.utils;

/** Where a drag of tree nodes started. */
public enum DragOrigin {
    /**
     * The only value, so every drag starts in the connection tree.
     */
    CONNECTION_TREE
}
