package t3.utils.state;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The saved form of a component: named plain values, and the saved states of the components
 * inside it under their subordinate keys. Written to disk as it is, so it holds no widgets.
 */
public abstract class PersistedState {

    private final Map<String, Object> values;

    protected PersistedState() {
        this(new HashMap<>());
    }

    protected PersistedState(Map<String, ?> values) {
        // Copies the given values, so later changes to the caller's map don't reach this state.
        this.values = new HashMap<>(values);
    }

    /** The kind of component this state restores. */
    public abstract String getType();

    /** The format of the saved values; raised when the stored keys change. */
    public abstract int getVersion();

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Map<String, Object> toMap() {
        // A copy; changes to it are not written back.
        return new HashMap<>(values);
    }

    public Persistable createPersistable(StateBag bag) {
        // Only states that override this can be restored.
        throw new UnsupportedOperationException("State of type " + getType() + " cannot be restored");
    }

    public PersistedState getSubordinate(Class<?> type) {
        return get(subordinateKey(type));
    }

    public void putSubordinate(Class<?> type, PersistedState state) {
        put(subordinateKey(type), state);
    }

    /** The key a class names with its static getSubordinateStateKey(), else its simple name. */
    static String subordinateKey(Class<?> type) {
        try {
            // getMethod finds public methods only. A class without one falls back to its simple
            // name, e.g. class Foo gives "Foo".
            Method key = type.getMethod("getSubordinateStateKey");
            return (String) key.invoke(null);
        } catch (ReflectiveOperationException e) {
            return type.getSimpleName();
        }
    }
}
