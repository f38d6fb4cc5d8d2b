package t3.utils.tabs;

import org.eclipse.swt.layout.GridLayout;

/**
 * Builds GridLayouts in a chain ending in build(). create() starts from SWT's defaults (one
 * column, 5 pixel margins and spacing), createCompact() with no margins. fillDefaults and
 * swtDefaults start the chain of JFace's GridLayoutFactory, which ends in create().
 */
public final class GridLayoutBuilder extends GridLayoutSpec<GridLayoutBuilder> {

    /**
     * This matches GridLayout's own default marginWidth and marginHeight of 5 pixels.
     */
    private static final int SWT_MARGIN = 5;

    private GridLayoutBuilder(int margin) {
        super(margin);
    }

    public static GridLayoutBuilder create() {
        return new GridLayoutBuilder(SWT_MARGIN);
    }

    public static GridLayoutBuilder createCompact() {
        // Only the margins start at 0. Spacing keeps GridLayout's default of 5 pixels.
        return new GridLayoutBuilder(0);
    }

    public static Defaults fillDefaults() {
        return new Defaults(0);
    }

    public static Defaults swtDefaults() {
        return new Defaults(SWT_MARGIN);
    }

    public GridLayoutBuilder columns(int columns) {
        // GridLayout starts with one column. Controls past the last column wrap onto a new row.
        layout.numColumns = columns;
        return this;
    }

    /** The left, right, top and bottom margins. */
    public GridLayoutBuilder margins(int left, int right, int top, int bottom) {
        return sideMargins(left, right, top, bottom);
    }

    public GridLayout build() {
        // Each build() returns a fresh GridLayout, so the builder can be changed and built again.
        return copy();
    }

    /** The chain of JFace's GridLayoutFactory. */
    public static final class Defaults extends GridLayoutSpec<Defaults> {

        private Defaults(int margin) {
            super(margin);
        }

        public Defaults numColumns(int columns) {
            layout.numColumns = columns;
            return this;
        }

        public Defaults extendedMargins(int left, int right, int top, int bottom) {
            // Like margins(left, right, top, bottom), these are added to marginWidth and
            // marginHeight.
            return sideMargins(left, right, top, bottom);
        }

        public GridLayout create() {
            return copy();
        }
    }
}
