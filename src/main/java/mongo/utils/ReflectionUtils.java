package mongo.utils;

import java.lang.reflect.Field;

/**
 * Reads fields that a library keeps private.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * The value of the named field, declared by the named class, of the target; null when it
     * cannot be read.
     */
    public static Object getFieldValue(String className, Object target, String fieldName) {
        try {
            // getDeclaredField finds only fields declared by that exact class, not inherited ones.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
