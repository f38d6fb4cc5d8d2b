/*
 * Leaf placeholder labelled as having no content; it shares its parent's unit.
 */
package t3.eldanex.gui.mapping;

class NoContentNode extends TreeNode {
  public NoContentNode(final TreeNode parent) {
    super(parent);
  }

  public String getLabel() {
    return "(no content)";
  }

  public t3.utils.dataset.DatasetContext getUnit() {
    return getParent().getUnit();
  }
}
