package mongo.utils;

import t3.utils.state.PersistedState;

/**
 * A component that can give its current state to be saved.
 */
public interface StateProvider {

    /**
     * Called when the component's state is to be saved.
     */
    PersistedState getState();
}
