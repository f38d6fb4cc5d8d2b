package mongo.utils;

/**
 * Small string helpers.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /** The text, or an empty string for null. */
    public static String orEmpty(String text) {
        // Lets callers concatenate or compare without a null check. Non-null text comes back
        // unchanged.
        return text == null ? "" : text;
    }
}
