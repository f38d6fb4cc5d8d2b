/*
 * Label provider for the Stage # column; each stage row shows the text from getNumberText(false).
 */
package t3.eldanex.gui.aggregation;

class StageNumberLabelProvider extends StageLabelProvider {
    final PipelineFlowPanel panel;

    StageNumberLabelProvider(PipelineFlowPanel panel) {
        super(panel);
        this.panel = panel;
    }

    @Override
    public String getStageText(StageEntry stage) {
        return stage.getNumberText(false);
    }
}
