/*
 * Static negation of a predicate: the result holds exactly when the given one does not.
 */
package mongo.utils;

import java.util.function.Predicate;

/**
 * Predicate helpers.
 */
public final class PredicateUtil {

    private PredicateUtil() {
    }

    public static <T> Predicate<T> not(Predicate<T> predicate) {
        return predicate.negate();
    }
}
