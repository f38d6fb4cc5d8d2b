package t3.utils.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Builds GridData in a chain ending in build(). create() starts from SWT's defaults (BEGINNING,
 * CENTER, no grab), fill() from FILL in both directions. fillDefaults and swtDefaults start the
 * chain of JFace's GridDataFactory, which ends in create().
 */
public final class GridDataBuilder extends GridDataSpec<GridDataBuilder> {

    private GridDataBuilder(int horizontalAlignment, int verticalAlignment) {
        super(horizontalAlignment, verticalAlignment);
    }

    public static GridDataBuilder create() {
        return new GridDataBuilder(SWT.BEGINNING, SWT.CENTER);
    }

    public static GridDataBuilder fill() {
        return new GridDataBuilder(SWT.FILL, SWT.FILL);
    }

    /** Fills and grabs the width, keeping the natural height. */
    public static GridDataBuilder fillHorizontal() {
        // build() would set FILL for a grabbed direction anyway. Starting from FILL keeps the
        // horizontal alignment the same even after align(...) changes the vertical one.
        return new GridDataBuilder(SWT.FILL, SWT.CENTER).grab(true, false);
    }

    public static Defaults fillDefaults() {
        // Unlike fill(), the chain started here never turns a grab into FILL, because create()
        // copies the alignment as it was set.
        return new Defaults(SWT.FILL, SWT.FILL);
    }

    public static Defaults swtDefaults() {
        return new Defaults(SWT.BEGINNING, SWT.CENTER);
    }

    /** Without an align(...), a grabbed direction fills its cell, as SWT's FILL with grab does. */
    public GridData build() {
        // The builder keeps its state, so later calls in the chain change only the GridData built
        // after them.
        GridData built = copy();
        // Example: create().grab(true, false) builds FILL and CENTER. Adding align(SWT.BEGINNING,
        // SWT.CENTER) keeps BEGINNING.
        if (!aligned) {
            built.horizontalAlignment = built.grabExcessHorizontalSpace ? SWT.FILL : built.horizontalAlignment;
            built.verticalAlignment = built.grabExcessVerticalSpace ? SWT.FILL : built.verticalAlignment;
        }
        return built;
    }

    /** The chain of JFace's GridDataFactory: grabbing leaves the alignment as it is. */
    public static final class Defaults extends GridDataSpec<Defaults> {

        private Defaults(int horizontalAlignment, int verticalAlignment) {
            super(horizontalAlignment, verticalAlignment);
        }

        public GridData create() {
            return copy();
        }
    }
}
