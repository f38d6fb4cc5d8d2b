package mongo.utils;

/** Array checks that treat a null array like an empty one. */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
