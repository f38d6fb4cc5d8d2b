/*
 * Shows how a dataset tree row is joined. A joined-dataset row uses its join definition, and a
 * nested root row uses its context's parent and conditions, both formatted by
 * DatasetTreePanel.buildJoinCondition. All other rows are blank. The colour comes from
 * DatasetLabels.foreground, which turns rows with a read or join error red.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.mapping.DatasetTreePanel.TreeNode;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.JoinDefinition;

/**
 * How a joined dataset, or the nested context of an array, joins its parent.
 */
final class JoinedOnLabelProvider extends ColumnLabelProvider {
    final DatasetTreePanel panel;

    JoinedOnLabelProvider(DatasetTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DatasetTreePanel.DatasetNode) {
            JoinDefinition join = ((DatasetTreePanel.DatasetNode) element).definition;
            return DatasetTreePanel.buildJoinCondition(join.getParentName(), join.getDataset().getName(), join.getJoinConditions());
        }
        TreeNode node = (TreeNode) element;
        // A RootNode with a parent is a nested context, such as an array's; the top root has no
        // parent, so it shows no join.
        if (node instanceof DatasetTreePanel.RootNode && node.parent != null) {
            DatasetContext context = node.getSource();
            return DatasetTreePanel.buildJoinCondition(context.getParentName(), context.getDataset().getName(), context.getJoinConditions());
        }
        return "";
    }

    @Override
    public Color getForeground(Object element) {
        return DatasetLabels.foreground(panel, (TreeNode) element);
    }
}
