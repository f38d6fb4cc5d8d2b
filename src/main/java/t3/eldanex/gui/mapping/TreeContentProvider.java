/*
 * Supplies the dataset tree's nodes to a JFace tree viewer from a TreeInput. Children and parents
 * come straight from each TreeNode. The top level is a new root node built on every call or, when
 * the input names a context, the node found for that context by a breadth-first walk from the
 * root.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.gui.mapping.DatasetTreePanel.TreeNode;

/**
 * Feeds the dataset tree from its input: the root context, or the context it is narrowed to.
 */
final class TreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        TreeInput input = (TreeInput) inputElement;
        TreeNode root = new DatasetTreePanel.RootNode(null, input.query.getRoot());
        if (input.context == null) {
            return new Object[]{root};
        }
        Deque<TreeNode> open = new ArrayDeque<>();
        open.add(root);
        while (!open.isEmpty()) {
            TreeNode node = open.poll();
            // A node matches only if it is a root node and its source is the context object
            // itself, compared by identity rather than equals. If no node matches, the tree shows
            // nothing.
            if (node instanceof DatasetTreePanel.RootNode && node.getSource() == input.context) {
                return new Object[]{node};
            }
            open.addAll(node.getChildren());
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return ((TreeNode) parentElement).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((TreeNode) element).parent;
    }

    @Override
    public boolean hasChildren(Object element) {
        return !((TreeNode) element).getChildren().isEmpty();
    }
}
