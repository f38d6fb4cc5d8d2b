package t3.eldanex.gui.aggregation;

/**
 * The two result panels of a stage editor.
 */
enum PanelKind {
    /**
     * Input shows the documents entering the stage, Output those leaving it.
     */
    Input,
    Output
}
