/*
 * Keeps a parent and style so several AnimatedImage widgets can be built with the same settings;
 * create stores both and each build passes them on together with the chosen animation type.
 */
package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * Creates animated images: AnimatedImageFactory.create(parent, style).build(type).
 */
public final class AnimatedImageFactory {

    private final Composite parent;
    private final int style;

    private AnimatedImageFactory(Composite parent, int style) {
        this.parent = parent;
        this.style = style;
    }

    public static AnimatedImageFactory create(Composite parent, int style) {
        return new AnimatedImageFactory(parent, style);
    }

    /**
     * Each call makes a new AnimatedImage; nothing is cached or reused.
     */
    public AnimatedImage build(AnimationType type) {
        return new AnimatedImage(parent, style, type);
    }
}
