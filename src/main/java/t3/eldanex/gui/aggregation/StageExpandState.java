package t3.eldanex.gui.aggregation;

/**
 * Represents the expanded state of a pipeline stage.
 * <p>
 * A stage may be:
 * <ul>
 * <li>split into input and output sections,</li>
 * <li>shown with its input collapsed, or</li>
 * <li>shown with its output collapsed.</li>
 * </ul>
 */
enum StageExpandState {
    Split,
    InputCollapsed,
    OutputCollapsed;

    /**
     * Indices 0 to 2 mirror the declaration order; any other value, including null, gives -1.
     */
    static int getIndex(StageExpandState state) {
        if (state == Split) {
            return 0;
        } else if (state == InputCollapsed) {
            return 1;
        } else if (state == OutputCollapsed) {
            return 2;
        }

        return -1;
    }

    /**
     * Reverses getIndex; indices outside 0 to 2 return null, so callers must handle that.
     */
    static StageExpandState fromIndex(int index) {
        switch (index) {
        case 0:
            return Split;
        case 1:
            return InputCollapsed;
        case 2:
            return OutputCollapsed;
        default:
            return null;
        }
    }
}
