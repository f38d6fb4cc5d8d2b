/*
 * Static string helpers: nullSafeToString gives "" for null and the value's toString otherwise,
 * and isNullOrEmpty treats null like an empty string.
 */
package mongo.utils;

import java.util.Objects;

/**
 * Small string helpers for labels and settings values.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static String pluralize(String word, boolean singular) {
        return PluralText.pluralize(word, singular);
    }

    public static String nullSafeToString(Object value) {
        return Objects.toString(value, "");
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
