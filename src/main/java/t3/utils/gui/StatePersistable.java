package t3.utils.gui;

import t3.utils.state.Persistable;
import t3.utils.state.TabState;

/**
 * A top-level tab whose saved state is a {@link TabState}.
 */
public interface StatePersistable extends Persistable
{
    /**
     * Narrows the return type of Persistable.getState, so callers get a TabState without a cast.
     */
    @Override
    TabState getState();
}
