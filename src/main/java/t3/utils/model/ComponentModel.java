package t3.utils.model;

/** The data a component shows; it is set before the component builds its widgets. */
public interface ComponentModel {
}
