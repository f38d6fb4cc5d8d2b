package t3.eldanex.gui.observer;

/**
 * Holds {@link Observer}s and tells them of its changes.
 */
public interface Observable
{
    /**
     * Whether the same observer may be added twice is left to the implementation.
     */
    void addObserver( Observer observer );

    void removeObserver( Observer observer );

    void notifyObservers();
}
