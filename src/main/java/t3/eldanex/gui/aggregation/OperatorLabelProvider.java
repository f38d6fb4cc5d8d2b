/*
 * Label provider for the Operator column: stage rows show the stage's operator text, and group
 * rows fall back to the base class's empty text.
 */
package t3.eldanex.gui.aggregation;

class OperatorLabelProvider extends StageLabelProvider {
    final PipelineFlowPanel panel;

    OperatorLabelProvider(PipelineFlowPanel panel) {
        super(panel);
        this.panel = panel;
    }

    @Override
    public String getStageText(StageEntry stage) {
        return stage.getOperator();
    }

}
