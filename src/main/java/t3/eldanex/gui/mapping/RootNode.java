package t3.eldanex.gui.mapping;

import java.util.List;


import t3.utils.ai.validation.ErrorChecker;
import t3.utils.dataset.DatasetContext;
import t3.utils.dataset.NodeIndex;

/**
 * The top row of the field tree: the document, with the fields of the root content.
 */
final class RootNode extends TreeNode {
    final t3.utils.dataset.RootNode root;

    RootNode(t3.utils.dataset.RootNode root, ErrorChecker checker, NodeIndex index) {
        super(checker, index);
        this.root = root;
    }

    @Override
    public List getChildren() {
        // The root row's children are the fields of the root content node.
        return FieldNode.fieldsOf(this, root.getContentNode());
    }

    @Override
    public String getLabel() {
        // For example "(document from orders)" for a dataset named orders.
        return "(document from " + root.getContext().getDataset().getName() + ")";
    }

    @Override
    public DatasetContext getUnit() {
        // The unit of the root row is the root's own context.
        return root.getContext();
    }
}
