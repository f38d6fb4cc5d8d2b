package t3.utils.state;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.swt.widgets.Widget;

/**
 * A component whose state is saved with the window and restored at the next start. A component
 * is tracked for saving from initialize() (built fresh) or applyInitialState() (restored) until
 * it is disposed.
 */
public interface Persistable {

    /** The states being restored, innermost first. */
    Deque<PersistedState> RESTORING = new ArrayDeque<>();

    /** The components whose state the window saves. */
    List<Persistable> TRACKED = new ArrayList<>();

    /** The state this component saves; null when it keeps none. */
    default PersistedState getState() {
        return null;
    }

    /** The state saved when the window's layout is saved. */
    default PersistedState saveState() {
        return getState();
    }

    /** Whether the component's state outlives the session on its own, under getPersistenceId. */
    default boolean isPersistent() {
        return false;
    }

    default String getPersistenceId() {
        return null;
    }

    /** Records which class the state restores. */
    default void writeBaseState(PersistedState state) {
        state.put(TabState.CLASS_KEY, getClass().getName());
    }

    default void initialize() {
        // Stops double tracking, since applyInitialState calls initialize again.
        if (!TRACKED.contains(this)) {
            TRACKED.add(this);
            // Only widgets leave TRACKED on their own, when disposed; other components stay
            // tracked.
            if (this instanceof Widget widget) {
                widget.addDisposeListener(e -> TRACKED.remove(this));
            }
        }
    }

    default void applyInitialState() {
        initialize();
    }

    /** The state being restored, for a restoring constructor that reads its parent's state. */
    @SuppressWarnings("unchecked")
    static <T extends PersistedState> T getActive() {
        // Unchecked: a wrong T shows up as ClassCastException where the caller assigns the result.
        // Null outside a restore.
        return (T) RESTORING.peek();
    }

    /** Builds a component from the state, or returns null when there is no state. */
    static Persistable restore(Class<?> type, PersistedState state, StateBag bag) {
        if (state == null) {
            return null;
        }
        // Pushed before and popped in finally, so each constructor sees its own state as active. A
        // failed restore leaves the stack as it was.
        RESTORING.push(state);
        try {
            return state.createPersistable(bag);
        } finally {
            RESTORING.pop();
        }
    }

    /** Restores the type from its saved state inside the state being restored, if any. */
    static Persistable restore(Class<?> type, StateBag bag) {
        PersistedState parent = getActive();
        // Null when nothing is being restored or the parent saved no state for this type.
        return parent == null ? null : restore(type, parent.getSubordinate(type), bag);
    }

    static List<Persistable> tracked() {
        // A copy, so callers may iterate while components are disposed and removed.
        return new ArrayList<>(TRACKED);
    }
}
