package t3.utils.gui;

/**
 * A component asked before the application exits; it may refuse.
 */
public interface ExitAware {

    /**
     * Returning false refuses, and the application stays open.
     */
    boolean confirmExit(boolean isShuttingDown);
}
