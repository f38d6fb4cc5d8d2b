/*
 * Leaf node labelled as an empty object; it keeps the content list that dropped fields are moved
 * into and takes its unit from the parent.
 */
package t3.eldanex.gui.mapping;

class EmptyObjectNode extends TreeNode {
  private final t3.utils.dataset.ContentList entry;

  public EmptyObjectNode(final TreeNode parent, final t3.utils.dataset.ContentList object) {
    super(parent);
    entry = object;
  }

  public t3.utils.dataset.ContentList getObject() {
    return entry;
  }

  public String getLabel() {
    return "(empty object)";
  }

  public t3.utils.dataset.DatasetContext getUnit() {
    return getParent().getUnit();
  }
}
