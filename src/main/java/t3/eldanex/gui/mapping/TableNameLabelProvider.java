/*
 * Labels the table column of the dataset tree. A row with a dataset shows the source that
 * DatasetLabels gives for it, and a row without one is treated as an array node and shows its path
 * in brackets. The colour also comes from DatasetLabels.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.mapping.DatasetTreePanel.TreeNode;
import t3.utils.dataset.Dataset;

/**
 * The table or query of a dataset row; an array row shows its field.
 */
final class TableNameLabelProvider extends ColumnLabelProvider {
    final DatasetTreePanel panel;

    TableNameLabelProvider(DatasetTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        Dataset dataset = DatasetLabels.datasetOf((TreeNode) element);
        return dataset == null ? "[" + ((DatasetTreePanel.ArrayNode) element).path + "]" : DatasetLabels.sourceOf(dataset);
    }

    @Override
    public Color getForeground(Object element) {
        return DatasetLabels.foreground(panel, (TreeNode) element);
    }
}
