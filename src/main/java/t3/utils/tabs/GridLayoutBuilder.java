package t3.utils.tabs;

import org.eclipse.swt.layout.GridLayout;

/**
 * Builds GridLayouts in a chain ending in build(). The plain entries start from SWT's defaults
 * (one column, 5 pixel margins and spacing), the compact and fill ones with no margins;
 * fillDefaults and swtDefaults also end in create(), as JFace's GridLayoutFactory does.
 */
public final class GridLayoutBuilder extends GridLayoutSpec<GridLayoutBuilder> {

    private static final int SWT_MARGIN = 5;

    private GridLayoutBuilder(int margin) {
        super(margin);
    }

    public static GridLayoutBuilder create() {
        return new GridLayoutBuilder(SWT_MARGIN);
    }

    public static GridLayoutBuilder builder() {
        return create();
    }

    public static GridLayoutBuilder newBuilder() {
        return create();
    }

    public static GridLayoutBuilder layout() {
        return create();
    }

    public static GridLayoutBuilder grid() {
        return create();
    }

    public static GridLayoutBuilder simpleGrid() {
        return create();
    }

    public static GridLayoutBuilder plainLayout() {
        return create();
    }

    public static GridLayoutBuilder defaults() {
        return create();
    }

    public static GridLayoutBuilder withDefaults() {
        return create();
    }

    public static GridLayoutBuilder createDefault() {
        return create();
    }

    public static GridLayoutBuilder createSpaced() {
        return create();
    }

    public static GridLayoutBuilder createFixed() {
        return create();
    }

    public static GridLayoutBuilder createCompact() {
        return new GridLayoutBuilder(0);
    }

    public static GridLayoutBuilder fillBuilder() {
        return createCompact();
    }

    public static Defaults fillDefaults() {
        return new Defaults(0);
    }

    public static Defaults swtDefaults() {
        return new Defaults(SWT_MARGIN);
    }

    /** The JFace-style chain, which may end in create() as well as build(). */
    public static final class Defaults extends GridLayoutSpec<Defaults> {

        private Defaults(int margin) {
            super(margin);
        }

        public GridLayout create() {
            return build();
        }
    }
}
