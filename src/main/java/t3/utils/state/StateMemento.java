package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved state of a collection tab: named values, the format version they were written with,
 * and the restoring of the tab from them.
 */
public abstract class StateMemento extends PersistedState {

    private static final String VERSION_KEY = "@version";

    protected StateMemento() {
    }

    protected StateMemento(Map state) {
        super(state);
    }

    /** Builds the tab from this state; the bag holds its parent and window. */
    public abstract Persistable createTab(StateBag bag);

    @Override
    public Persistable createPersistable(StateBag bag) {
        return createTab(bag);
    }

    public Object getValue(String key) {
        return get(key);
    }

    /** The saved values as a bag, for code that looks values up by key. */
    public StateBag getBag() {
        StateBag bag = new StateBag();
        // toMap adds "@version", so the bag holds the version too.
        toMap().forEach(bag::put);
        return bag;
    }

    /** The format version the values were saved with; the current one for a fresh state. */
    public int getStoredVersion() {
        Object v = get(VERSION_KEY);
        // A missing or non-Integer "@version" counts as the current version.
        return v instanceof Integer ? (Integer) v : getVersion();
    }

    /** Saves the state of the collection tab's Visual Query Builder. */
    public void putBuilder(Persistable builder) {
        // Stores the builder's state as a plain map, not a PersistedState.
        put("queryBuilder", builder.getState().toMap());
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>(super.toMap());
        // Added on every save, so a state rebuilt from this map reports its stored version.
        m.put(VERSION_KEY, getVersion());
        return m;
    }
}
