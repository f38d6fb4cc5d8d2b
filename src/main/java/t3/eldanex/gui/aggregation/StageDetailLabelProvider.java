package t3.eldanex.gui.aggregation;

/**
 * Tells which stages are left out of the pipeline.
 */
class StageDetailLabelProvider extends StageLabelProvider {

    StageDetailLabelProvider(PipelineFlowPanel panel) {
        super(panel);
    }

    @Override
    protected String getStageText(StageEntry stage) {
        // Empty text for included stages, so only stages left out show a note.
        return stage.isIncluded() ? "" : "(not included in the pipeline)";
    }
}
