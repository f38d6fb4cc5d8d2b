package app.utils.connman;

/**
 * Chooses an overlay icon (by image path) for an item of the connection manager tree; null for none.
 */
@FunctionalInterface
public interface ImageKeyProvider {

    /**
     * This is the single abstract method, so a lambda can serve as a provider.
     */
    String keyFor(Object element);
}
