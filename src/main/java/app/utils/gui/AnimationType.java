package app.utils.gui;

/**
 * The animations an AnimatedImage can show, with their size in pixels.
 */
public enum AnimationType {
    Spinner16x16(16),
    Spinner32x32(32);

    /**
     * Width and height in pixels; also sets the arc's inset and line width.
     */
    final int size;

    AnimationType(int size) {
        this.size = size;
    }
}
