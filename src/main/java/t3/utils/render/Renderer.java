package t3.utils.render;

/** Turns document values into the text a result view shows. */
public interface Renderer {
}
