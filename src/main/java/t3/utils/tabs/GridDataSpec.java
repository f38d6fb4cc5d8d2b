/*
 * Keeps one GridData that the chained setters write into. Each setter returns T through an
 * unchecked self cast, so each subclass's chain keeps its own type and ends in that subclass's own
 * build or create. The data starts with the constructor's alignments, no grab and GridData's other
 * defaults. copy hands out a fresh GridData each time, so the same builder can be reused.
 */
package t3.utils.tabs;

import org.eclipse.swt.layout.GridData;

/**
 * The chained settings of a GridData under construction, shared by GridDataBuilder and its
 * JFace-style Defaults.
 */
public abstract class GridDataSpec<T extends GridDataSpec<T>> {

    final GridData data;

    /**
     * Set only by align. GridDataBuilder.build reads it to decide whether a grabbed direction is
     * forced to FILL.
     */
    boolean aligned;

    GridDataSpec(int horizontalAlignment, int verticalAlignment) {
        data = new GridData(horizontalAlignment, verticalAlignment, false, false);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // The cast holds only while each subclass names itself as T, as GridDataBuilder and
        // Defaults both do.
        return (T) this;
    }

    public T align(int horizontal, int vertical) {
        data.horizontalAlignment = horizontal;
        data.verticalAlignment = vertical;
        aligned = true;
        return self();
    }

    public T grab(boolean horizontal, boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return self();
    }

    public T span(int horizontal, int vertical) {
        data.horizontalSpan = horizontal;
        data.verticalSpan = vertical;
        return self();
    }

    public T indent(int horizontal, int vertical) {
        data.horizontalIndent = horizontal;
        data.verticalIndent = vertical;
        return self();
    }

    /** A hint of -1 (SWT.DEFAULT) leaves that direction to the control's preferred size. */
    public T hint(int width, int height) {
        data.widthHint = width;
        data.heightHint = height;
        return self();
    }

    public T minSize(int width, int height) {
        data.minimumWidth = width;
        data.minimumHeight = height;
        return self();
    }

    /** A copy, so one builder can lay out several controls. */
    GridData copy() {
        // The six-argument constructor carries the alignment, grab and span. The remaining fields
        // are copied one by one, and any GridData field not listed here keeps its default in the
        // copy.
        GridData copy = new GridData(data.horizontalAlignment, data.verticalAlignment,
                data.grabExcessHorizontalSpace, data.grabExcessVerticalSpace, data.horizontalSpan, data.verticalSpan);
        copy.horizontalIndent = data.horizontalIndent;
        copy.verticalIndent = data.verticalIndent;
        copy.widthHint = data.widthHint;
        copy.heightHint = data.heightHint;
        copy.minimumWidth = data.minimumWidth;
        copy.minimumHeight = data.minimumHeight;
        return copy;
    }
}
