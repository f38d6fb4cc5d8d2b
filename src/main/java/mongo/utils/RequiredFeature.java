package mongo.utils;

/**
 * Features an export unit needs beyond the basic ones.
 */
public enum RequiredFeature {
    /**
     * Only SQL export counts as a feature beyond the basic ones.
     */
    SQL_EXPORT
}
