package t3.utils.state;

import java.util.ArrayList;
import java.util.List;

/** The saved states being restored right now, innermost first; empty outside a restore. */
public final class StateRegistry {

    private StateRegistry() {
    }

    public static List<PersistedState> all() {
        // A snapshot; ArrayDeque iterates from the last push, hence innermost first.
        return new ArrayList<>(Persistable.RESTORING);
    }
}
