package t3.eldanex.gui.aggregation;

/**
 * A row under a stage in the flow tree: one top-level part of its specification.
 */
class StageGroupNode {
    /**
     * Both fields are set once, so a row stays tied to the stage it was built for.
     */
    final StageEntry stage;
    final String label;

    StageGroupNode(StageEntry stage, String label) {
        this.stage = stage;
        this.label = label;
    }
}
