/*
 * Persisted state of type "OpenConnectionsTree", version 1, which rebuilds a ConnectionTreeView
 * from itself and a StateBag when it is restored.
 */
package app.eldanex.gui;

import java.lang.reflect.Constructor;
import java.util.Map;

import t3.utils.state.Persistable;
import t3.utils.state.PersistedState;
import t3.utils.state.StateBag;

/** The saved open-connections tree: its connection nodes and which of them were expanded. */
public class TreeState extends PersistedState {

    public TreeState() {
    }

    public TreeState(Map<String, ?> values) {
        super(values);
    }

    @Override
    public String getType() {
        return "OpenConnectionsTree";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public Persistable createPersistable(StateBag bag) {
        try {
            // ConnectionTreeView's constructor that takes this state and the bag is looked up by
            // reflection and made accessible, so it need not be public; any reflection failure
            // becomes an IllegalStateException.
            Constructor<ConnectionTreeView> c = ConnectionTreeView.class.getDeclaredConstructor(TreeState.class, StateBag.class);
            c.setAccessible(true);
            return c.newInstance(this, bag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot restore the connection tree", e);
        }
    }
}
