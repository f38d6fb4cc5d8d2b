package mongo.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A map that creates the value of a missing key with its factory on first lookup.
 */
public class KeyedCache<K, V> extends HashMap<K, V> {

    private final Function<K, V> factory;

    public KeyedCache(Function<K, V> factory) {
        this.factory = factory;
    }

    /** Starts with the entries of the given map. */
    public KeyedCache(Map<K, V> initial, Function<K, V> factory) {
        super(initial);
        this.factory = factory;
    }

    /**
     * Every lookup of a missing key stores the factory's value, so get never reports a missing
     * key.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized V get(Object key) {
        // A factory result of null is not stored. Only get is synchronized; other map methods are
        // not.
        return computeIfAbsent((K) key, factory);
    }
}
