/*
 * Supplies the alias column text of the dataset tree: the name of the dataset a row stands for,
 * looked up through DatasetLabels.datasetOf, or an empty string for rows with no dataset.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.mapping.DatasetTreePanel.TreeNode;
import t3.utils.dataset.Dataset;

/**
 * The name a dataset goes by in the mapping.
 */
final class AliasLabelProvider extends ColumnLabelProvider {
    final DatasetTreePanel panel;

    AliasLabelProvider(DatasetTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public String getText(Object element) {
        Dataset dataset = DatasetLabels.datasetOf((TreeNode) element);
        return dataset == null ? "" : dataset.getName();
    }
}
