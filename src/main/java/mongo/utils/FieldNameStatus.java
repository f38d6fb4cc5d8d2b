package mongo.utils;

/**
 * Whether a field name may be stored, or why not.
 */
public enum FieldNameStatus {
    /**
     * Only IS_VALID lets the name be stored.
     */
    IS_VALID, IS_EMPTY, STARTS_WITH_DOLLAR_SIGN, CONTAINS_NULL_CHAR, CONTAINS_DOT
}
