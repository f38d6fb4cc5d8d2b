/*
 * Label provider for the Specification column. A stage row shows its specification only while
 * collapsed, and a group row shows its node label.
 */
package t3.eldanex.gui.aggregation;

class SpecificationLabelProvider extends StageLabelProvider {
    final PipelineFlowPanel panel;

    SpecificationLabelProvider(PipelineFlowPanel panel) {
        super(panel);
        this.panel = panel;
    }

    @Override
    public String getStageText(StageEntry stage) {
        // Gives null while the row is expanded. TreeExpandListener updates the row after each
        // expand or collapse, so the text appears and disappears with it.
        return panel.stageTree.getExpandedState(stage) ? null : stage.getSpecification();
    }

    @Override
    public String getGroupText(StageGroupNode node) {
        return node.label;
    }
}
