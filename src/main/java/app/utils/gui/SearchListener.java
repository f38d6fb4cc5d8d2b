package app.utils.gui;

/** TODO */
public interface SearchListener {
}
