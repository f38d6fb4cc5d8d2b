package t3.utils.tabs;

import org.eclipse.swt.layout.GridLayout;

/**
 * The chained settings of a GridLayout under construction, shared by GridLayoutBuilder and its
 * JFace-style Defaults. Two-value margins set the width and height margins, four-value ones the
 * left, right, top and bottom margins.
 */
public abstract class GridLayoutSpec<T extends GridLayoutSpec<T>> {

    final GridLayout layout = new GridLayout();

    GridLayoutSpec(int margin) {
        layout.marginWidth = margin;
        layout.marginHeight = margin;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T columns(int columns) {
        layout.numColumns = columns;
        return self();
    }

    public T numColumns(int columns) {
        return columns(columns);
    }

    public T withColumns(int columns) {
        return columns(columns);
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

    public T withSpacing(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public T horizontalSpacing(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public T verticalSpacing(int horizontal, int vertical) {
        return spacing(horizontal, vertical);
    }

    public T margins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return self();
    }

    public T margin(int width, int height) {
        return margins(width, height);
    }

    public T margin(int margin) {
        return margins(margin, margin);
    }

    public T marginSize(int width, int height) {
        return margins(width, height);
    }

    public T withMargins(int width, int height) {
        return margins(width, height);
    }

    public T padding(int width, int height) {
        return margins(width, height);
    }

    public T margins(int left, int right, int top, int bottom) {
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return self();
    }

    public T extendedMargins(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    public T padding(int left, int right, int top, int bottom) {
        return margins(left, right, top, bottom);
    }

    /** A copy, so one builder can lay out several composites. */
    public GridLayout build() {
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
