/*
 * Base label provider for the flow tree's columns. getText sends stage rows to getStageText and
 * group rows to getGroupText, and gives null for any other element. Subclasses must supply the
 * stage text; group text is empty unless overridden.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;

abstract class StageLabelProvider extends ColumnLabelProvider implements IColorProvider {
    final PipelineFlowPanel panel;

    StageLabelProvider(PipelineFlowPanel panel) {
        this.panel = panel;
    }

    @Override
    public Color getForeground(Object element) {
        // Foreground colors are left to ColumnLabelProvider's default behavior.
        return super.getForeground(element);
    }

    @Override
    public String getText(Object item) {
        String text = null;

        if (item instanceof StageEntry) {
            StageEntry stage = (StageEntry) item;
            text = getStageText(stage);
        } else if (item instanceof StageGroupNode) {
            StageGroupNode node = (StageGroupNode) item;
            text = getGroupText(node);
        }

        // Null for any element that is neither a StageEntry nor a StageGroupNode.
        return text;
    }

    protected abstract String getStageText(StageEntry stage);

    protected String getGroupText(StageGroupNode node) {
        // Group rows show empty text in every column that does not override this.
        return "";
    }
}
