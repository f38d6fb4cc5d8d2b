package t3.utils.state;

import java.util.Map;

/**
 * A saved state whose format is known by its order number, and that rebuilds its view from a
 * state bag.
 */
public abstract class State extends PersistedState {

    protected State() {
    }

    protected State(Map<String, ?> values) {
        super(values);
    }

    /** The format of the saved values. */
    public abstract int getOrder();

    public abstract Persistable createView(StateBag bag);

    /**
     * getVersion and createPersistable route to getOrder and createView, so subclasses implement
     * only those two.
     */
    @Override
    public int getVersion() {
        return getOrder();
    }

    @Override
    public Persistable createPersistable(StateBag bag) {
        return createView(bag);
    }
}
