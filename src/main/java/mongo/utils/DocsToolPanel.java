package mongo.utils;

/**
 * A tab whose documents the View menu's refresh acts on.
 */
public interface DocsToolPanel {

    /** Brings the tab back to its first state (query, sort), e.g. reloading its documents. */
    void reset();

    /** The View menu's refresh; by default the tab resets. */
    default void runTool() {
        reset();
    }
}
