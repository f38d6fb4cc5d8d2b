package t3.utils.state;

import java.util.Map;

/** A saved state whose format version is called its schema version. */
public abstract class StateMap extends StateMemento {

    protected StateMap() {
    }

    protected StateMap(Map<String, Object> map) {
        super(map);
    }

    public abstract int getSchemaVersion();

    /** Builds the component from this state. */
    public abstract Persistable create(StateBag bag);

    @Override
    public int getVersion() {
        return getSchemaVersion();
    }

    @Override
    public Persistable createTab(StateBag bag) {
        return create(bag);
    }
}
