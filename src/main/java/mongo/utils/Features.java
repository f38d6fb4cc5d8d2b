package mongo.utils;

/**
 * Shortcuts to features and whether the current licence includes them.
 */
public final class Features {
    public static final Feature ENTERPRISE_URI = Feature.ENTERPRISE_URI;

    private Features() {
    }

    /**
     * Also false when the licence is not active.
     */
    public static boolean isDataMaskingEnabled() {
        return InsertionMode.hasFeature(Feature.DATA_MASKING);
    }
}
