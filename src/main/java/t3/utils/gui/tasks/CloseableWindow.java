package t3.utils.gui.tasks;

/** A window that a timer can close, such as a notification that hides itself. */
public interface CloseableWindow {

    /** Closes the window; true when it closed. */
    boolean close();
}
