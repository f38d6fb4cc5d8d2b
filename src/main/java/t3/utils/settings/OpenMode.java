package t3.utils.settings;

/** What a double-click on a collection or view opens. */
public enum OpenMode {
    COLLECTION_VIEW, INTELLISHELL, AGGREGATION_BUILDER, SQL
}
