package t3.utils.gui;

/**
 * Which area of the aggregation editor has the focus.
 */
public enum FocusArea {
    /**
     * Each value is one area; none of them means no focus.
     */
    STAGES,
    EDITOR,
    RESULTS
}
