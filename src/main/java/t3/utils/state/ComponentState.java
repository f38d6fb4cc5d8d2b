package t3.utils.state;

import java.util.Map;

/**
 * The saved state of a component that fills a tab of the main window.
 */
public abstract class ComponentState extends PersistedState {

    protected ComponentState() {
    }

    /**
     * Adds nothing; PersistedState's constructor copies the given values.
     */
    protected ComponentState(Map<String, ?> values) {
        super(values);
    }
}
