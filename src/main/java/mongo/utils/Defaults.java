package mongo.utils;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Callbacks that do nothing, for callbacks a caller may leave unset.
 */
public final class Defaults {

    private Defaults() {
    }

    /**
     * Pass these instead of null so callers can run a callback without checking for null.
     */
    public static <T> Consumer<T> noopConsumer() {
        return t -> { };
    }

    public static <T, U> BiConsumer<T, U> noopBiConsumer() {
        return (t, u) -> { };
    }

    public static Runnable noopRunnable() {
        return () -> { };
    }
}
