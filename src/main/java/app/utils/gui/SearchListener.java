package app.utils.gui;

/** Told each time the text of a search field changes. */
@FunctionalInterface
public interface SearchListener {

    /**
     * Called on every change, whether typed or set from code, clearing included.
     */
    void searchChanged();
}
