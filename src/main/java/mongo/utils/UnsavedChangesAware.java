package mongo.utils;

/**
 * A component with changes that may be unsaved; before a save it may ask the user.
 */
public interface UnsavedChangesAware {

    /** Whether a save may go ahead now; fromQueue is set when the save comes from the task queue. */
    boolean canSave(boolean fromQueue);
}
