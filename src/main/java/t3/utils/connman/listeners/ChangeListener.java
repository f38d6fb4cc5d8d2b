package t3.utils.connman.listeners;

/**
 * Told that the saved connections changed.
 */
@FunctionalInterface
public interface ChangeListener {

    /**
     * Carries no detail of which connection changed or how.
     */
    void changed();
}
