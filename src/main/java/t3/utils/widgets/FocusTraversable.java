package t3.utils.widgets;

/** A component with parts that the next and previous commands move the focus between. */
public interface FocusTraversable {

    /** Gives the focus back to the component's top-level part. */
    void focusTopLevel();

    /** Moves to the previous part; false when there is none and the caller moves on. */
    boolean traversePrevious();

    /** Moves to the next part; false when there is none and the caller moves on. */
    boolean traverseNext();
}
