package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Builds GridData in a chain ending in build(). The plain entries start from SWT's defaults
 * (BEGINNING, CENTER, no grab), the fill entries from FILL in both directions; fillDefaults and
 * swtDefaults also end in create(), as JFace's GridDataFactory does.
 */
public final class GridDataBuilder extends GridDataSpec<GridDataBuilder> {

    private GridDataBuilder(int horizontalAlignment, int verticalAlignment) {
        super(horizontalAlignment, verticalAlignment);
    }

    public GridData toGridData() {
        return build();
    }

    public static GridDataBuilder create() {
        return new GridDataBuilder(SWT.BEGINNING, SWT.CENTER);
    }

    public static GridDataBuilder builder() {
        return create();
    }

    public static GridDataBuilder newBuilder() {
        return create();
    }

    public static GridDataBuilder defaults() {
        return create();
    }

    public static GridDataBuilder withDefaults() {
        return create();
    }

    public static GridDataBuilder defaultBuilder() {
        return create();
    }

    public static GridDataBuilder defaultsBuilder() {
        return create();
    }

    public static GridDataBuilder createDefault() {
        return create();
    }

    public static GridDataBuilder createDefaults() {
        return create();
    }

    public static GridDataBuilder createAligned() {
        return create();
    }

    public static GridDataBuilder createPlain() {
        return create();
    }

    public static GridDataBuilder createLabel() {
        return create();
    }

    public static GridDataBuilder createToolBar() {
        return create();
    }

    public static GridDataBuilder fill() {
        return new GridDataBuilder(SWT.FILL, SWT.FILL);
    }

    public static GridDataBuilder filled() {
        return fill();
    }

    public static GridDataBuilder fillAll() {
        return fill();
    }

    public static GridDataBuilder fillBuilder() {
        return fill();
    }

    public static GridDataBuilder createFill() {
        return fill();
    }

    public static GridDataBuilder createFilled() {
        return fill();
    }

    /** Fills and grabs the width, keeping the natural height. */
    public static GridDataBuilder fillHorizontal() {
        return new GridDataBuilder(SWT.FILL, SWT.CENTER).grab(true, false);
    }

    public static Defaults fillDefaults() {
        return new Defaults(SWT.FILL, SWT.FILL);
    }

    public static Defaults swtDefaults() {
        return new Defaults(SWT.BEGINNING, SWT.CENTER);
    }

    /** The JFace-style chain, which may end in create() as well as build(). */
    public static final class Defaults extends GridDataSpec<Defaults> {

        private Defaults(int horizontalAlignment, int verticalAlignment) {
            super(horizontalAlignment, verticalAlignment);
        }

        public GridData create() {
            return build();
        }
    }
}
