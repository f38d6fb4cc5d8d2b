package t3.utils.gui;

/** Which part of a collection tab gets the keyboard focus: the tab's top controls or its results. */
public enum FocusTarget {
    /**
     * TOP_LEVEL_TAB also exists in EditorSection; the two enums are separate types.
     */
    TOP_LEVEL_TAB, RESULTS_TAB
}
