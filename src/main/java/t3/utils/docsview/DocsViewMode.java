package t3.utils.docsview;

/** The ways a docs view can show its documents. */
public enum DocsViewMode {
    /**
     * values() and ordinal() follow this declaration order.
     */
    TREE, TABLE, JSON
}
