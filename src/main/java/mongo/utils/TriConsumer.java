package mongo.utils;

/**
 * An operation that takes three arguments and returns nothing.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {
    /**
     * Like BiConsumer with a third argument. It returns nothing, so its effects are its only
     * result.
     */
    void accept(A first, B second, C third);
}
