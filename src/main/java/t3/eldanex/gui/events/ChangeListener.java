package t3.eldanex.gui.events;

/**
 * Told that the given source has changed its state.
 */
@FunctionalInterface
public interface ChangeListener {
    /**
     * The source is passed in, so one listener can serve several sources.
     */
    void onChanged(Object source);
}
