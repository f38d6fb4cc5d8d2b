/*
 * Cell editing support for a tree viewer's alias column: it reads and writes the name of the
 * dataset behind a tree node. A new name goes to the tree input's query, and the panel is then
 * told of the change.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.TreeViewer;

import t3.eldanex.gui.mapping.DatasetTreePanel.TreeNode;
import t3.utils.dataset.Dataset;
import t3.utils.widgets.TextEditingSupport;

/**
 * Renames a dataset; the mapping's references to it follow, and a name in use is refused.
 */
final class AliasEditingSupport extends TextEditingSupport {
    final DatasetTreePanel panel;

    AliasEditingSupport(DatasetTreePanel panel, TreeViewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Rows with no dataset cannot be edited, so getValue and setValue can assume datasetOf
        // returns non-null.
        return DatasetLabels.datasetOf((TreeNode) element) != null;
    }

    @Override
    protected Object getValue(Object element) {
        return DatasetLabels.datasetOf((TreeNode) element).getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        Dataset dataset = DatasetLabels.datasetOf((TreeNode) element);
        String name = ((String) value).trim();
        TreeInput input = (TreeInput) panel.treeViewer.getInput();
        // Refused names are dropped silently, with no message. For example, " orders " on a
        // dataset named "orders" trims to the current name and returns here.
        if (name.isEmpty() || name.equals(dataset.getName()) || input.query.getDatasetNames().contains(name)) {
            return;
        }
        input.query.renameDataset(dataset, name);
        // Runs only after the rename, so the callback sees the new name; refreshColumns then
        // redraws the columns.
        panel.onJoinChanged.accept(((TreeNode) element).getSource(), dataset);
        panel.refreshColumns();
    }
}
