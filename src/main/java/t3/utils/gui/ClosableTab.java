package t3.utils.gui;

/** A tab that may ask the user before it closes, for example about unsaved changes. */
public interface ClosableTab {

    /** False keeps the tab open; a tab with nothing to lose closes at once. */
    default boolean confirmClose() {
        return true;
    }

    /** Closes unless the user keeps the tab open; force closes without asking. */
    default boolean tryClose(boolean force) {
        // With force the check short-circuits, so confirmClose and any question it asks never run.
        return force || confirmClose();
    }
}
