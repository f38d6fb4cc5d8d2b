package t3.utils.gui;

/**
 * A component that may refuse to close, for example while it has unsaved changes.
 */
public interface ClosableComponent {

    /** Whether the component may close now; it may ask the user first. */
    boolean canClose();

    /** Closes the component unless it refuses; force closes it without asking. */
    boolean tryClose(boolean force);
}
