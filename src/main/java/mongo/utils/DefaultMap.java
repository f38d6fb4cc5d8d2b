package mongo.utils;

import java.util.LinkedHashMap;
import java.util.function.Function;

/** A map that creates and stores a value for a missing key the first time it is asked for. */
public class DefaultMap<K, V> extends LinkedHashMap<K, V> {

    private final Function<K, V> factory;

    public DefaultMap(Function<K, V> factory) {
        this.factory = factory;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        // Even a read stores the created value, so the key is present after get. A factory result
        // of null is not stored.
        return computeIfAbsent((K) key, factory);
    }
}
