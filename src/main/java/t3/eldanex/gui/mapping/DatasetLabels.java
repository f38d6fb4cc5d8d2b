package t3.eldanex.gui.mapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import t3.eldanex.gui.mapping.DatasetTreePanel.TreeNode;
import t3.utils.ai.validation.ErrorChecker;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.TableDataset;

/**
 * What the columns of the dataset tree show of a row.
 */
final class DatasetLabels {

    private DatasetLabels() {
    }

    /** The dataset a row stands for, or null for an array row. */
    static Dataset datasetOf(TreeNode node) {
        if (node instanceof DatasetTreePanel.RootNode) {
            // A root row stands for the dataset of its own source.
            return node.getSource().getDataset();
        }
        return node instanceof DatasetTreePanel.JoinNode ? ((DatasetTreePanel.JoinNode) node).getDataset() : null;
    }

    static String sourceOf(Dataset dataset) {
        if (dataset instanceof TableDataset) {
            return ((TableDataset) dataset).getTableRef().getLabel();
        }
        // Any dataset that is neither a table nor a custom query is labelled as a placeholder.
        return dataset instanceof CustomQueryDataset ? "(custom query)" : "(placeholder)";
    }

    /** Red for a row whose dataset cannot be read or whose join does not resolve. */
    static Color foreground(DatasetTreePanel panel, TreeNode node) {
        // The input is checked again on each call, so once for every row drawn.
        ErrorChecker errors = ((TreeInput) panel.treeViewer.getInput()).check();
        // Dataset rows fail on their join condition or a read error; root rows fail on their
        // source's join datasets or a read error; other rows are never red.
        boolean failed = node instanceof DatasetTreePanel.DatasetNode
                ? errors.hasJoinConditionError(((DatasetTreePanel.DatasetNode) node).definition)
                        || errors.hasTableReadError(((DatasetTreePanel.DatasetNode) node).getDataset())
                : node instanceof DatasetTreePanel.RootNode
                        && (errors.hasJoinDatasetError(node.getSource()) || errors.hasTableReadError(node.getSource().getDataset()));
        // null keeps the default colour.
        return failed ? Display.getCurrent().getSystemColor(SWT.COLOR_RED) : null;
    }
}
