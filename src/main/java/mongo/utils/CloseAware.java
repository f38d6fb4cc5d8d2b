package mongo.utils;

/**
 * A component asked before it closes; it may refuse, for example to keep unsaved changes.
 */
public interface CloseAware {

    /**
     * Returning false keeps the component open.
     */
    boolean canClose();
}
