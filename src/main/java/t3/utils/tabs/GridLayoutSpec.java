/*
 * Keeps one GridLayout that the chained setters write into, each returning T through self so every
 * subclass keeps its own chain type. The constructor sets marginWidth and marginHeight to the same
 * value. sideMargins sets the separate left, right, top and bottom margins, which GridLayout adds
 * on top of those. copy builds a new GridLayout from these settings, so one builder can serve many
 * composites.
 */
package t3.utils.tabs;

import org.eclipse.swt.layout.GridLayout;

/**
 * The chained settings of a GridLayout under construction, shared by GridLayoutBuilder and its
 * JFace-style Defaults. margins(width, height) sets the width and height margins.
 */
public abstract class GridLayoutSpec<T extends GridLayoutSpec<T>> {

    final GridLayout layout = new GridLayout();

    GridLayoutSpec(int margin) {
        layout.marginWidth = margin;
        layout.marginHeight = margin;
    }

    @SuppressWarnings("unchecked")
    T self() {
        return (T) this;
    }

    public T equalWidth(boolean equal) {
        layout.makeColumnsEqualWidth = equal;
        return self();
    }

    public T spacing(int horizontal, int vertical) {
        layout.horizontalSpacing = horizontal;
        layout.verticalSpacing = vertical;
        return self();
    }

    public T margins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return self();
    }

    /**
     * Reached as margins in GridLayoutBuilder and as extendedMargins in Defaults. It is distinct
     * from margins(width, height) above, which writes other fields.
     */
    T sideMargins(int left, int right, int top, int bottom) {
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return self();
    }

    /** A copy, so one builder can lay out several composites. */
    GridLayout copy() {
        GridLayout copy = new GridLayout(layout.numColumns, layout.makeColumnsEqualWidth);
        copy.marginWidth = layout.marginWidth;
        copy.marginHeight = layout.marginHeight;
        copy.marginLeft = layout.marginLeft;
        copy.marginRight = layout.marginRight;
        copy.marginTop = layout.marginTop;
        copy.marginBottom = layout.marginBottom;
        copy.horizontalSpacing = layout.horizontalSpacing;
        copy.verticalSpacing = layout.verticalSpacing;
        return copy;
    }
}
