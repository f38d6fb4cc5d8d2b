package mongo.utils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Helpers for collections.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** The elements of the given type, in order. */
    public static <T> List<T> filter(Collection<?> items, Class<T> type) {
        // Null elements fail isInstance and are dropped.
        return items.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
