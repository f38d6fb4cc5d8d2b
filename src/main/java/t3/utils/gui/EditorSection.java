package t3.utils.gui;

/**
 * Which part of an editor tab has the focus: its top level or its inner tabs.
 */
public enum EditorSection {
    /**
     * The tab's own top-level controls.
     */
    TOP_LEVEL_TAB,
    /**
     * The inner tabs of the editor.
     */
    STAGES
}
