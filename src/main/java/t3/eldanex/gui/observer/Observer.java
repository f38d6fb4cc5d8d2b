package t3.eldanex.gui.observer;

/**
 * Is told of every change of the {@link Observable}s it watches.
 */
public interface Observer
{
    /**
     * The source arrives as Object, so an observer of several Observables must test which one
     * called.
     */
    void update( Object source );
}
