package t3.utils.explain;

/** How much the server's explain reports, from the chosen plan only to every plan's execution. */
public enum ExplainMode {
    /**
     * The strings are the verbosity values the server's explain command accepts.
     */
    QUERY_PLANNER("queryPlanner"), EXECUTION_STATS("executionStats"), ALL_PLANS_EXECUTION("allPlansExecution");

    private final String verbosity;

    ExplainMode(String verbosity) {
        this.verbosity = verbosity;
    }

    /** The verbosity the explain command takes. */
    public String getVerbosity() {
        return verbosity;
    }
}
