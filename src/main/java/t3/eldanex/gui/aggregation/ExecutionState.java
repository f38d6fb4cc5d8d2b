package t3.eldanex.gui.aggregation;

/**
 * What a stage result panel shows: the hint to run, a running query, results or an error.
 */
enum ExecutionState {
    /**
     * Results and Failed are the two ways a run can end.
     */
    ExecutionPlaceholder,
    Running,
    Results,
    Failed
}
