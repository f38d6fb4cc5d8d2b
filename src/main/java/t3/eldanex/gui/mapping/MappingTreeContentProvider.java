/*
 * Supplies the mapping tree viewer. The input data tree yields one root node, built with an error
 * checker from the current mode and a fresh node index, and the nodes themselves provide their
 * children.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ITreeContentProvider;

class MappingTreeContentProvider implements ITreeContentProvider {
  private t3.utils.ai.validation.ErrorCheckerFactory mode;

  MappingTreeContentProvider() {
    // Stays EMPTY until setMode is called; a new mode takes effect at the next getElements call.
    mode = t3.utils.ai.validation.ErrorCheckerFactory.EMPTY;
  }

  public void setMode(final t3.utils.ai.validation.ErrorCheckerFactory factory) {
    mode = factory;
  }

  public Object[] getElements(final Object input) {
    final t3.utils.dataset.DataTree tree = (t3.utils.dataset.DataTree)input;
    // A tree without a root shows no rows.
    if (tree.getRoot() == null) {
      return new Object[0];
    }
    final t3.utils.ai.validation.ErrorChecker checker = mode.get(tree);
    final t3.utils.dataset.NodeIndex index = new t3.utils.dataset.NodeIndex(tree);
    return new Object[] { new RootNode(tree.getRoot(), checker, index) };
  }

  public Object[] getChildren(final Object element) {
    return ((TreeNode)element).getChildren().toArray();
  }

  public Object getParent(final Object element) {
    return ((TreeNode)element).getParent();
  }

  public boolean hasChildren(final Object element) {
    return ((TreeNode)element).getChildren().size() > 0;
  }
}
