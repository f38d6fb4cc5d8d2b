/*
 * Base for the mapping tree's nodes. Each node links to its parent and shares the root's error
 * checker and node index, which every child copies from its parent at construction. Subclasses
 * override the label, image, colors, children and tooltip, while the defaults describe an empty,
 * unlabelled leaf.
 */
package t3.eldanex.gui.mapping;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

abstract class TreeNode {
  private final TreeNode parent;
  protected final t3.utils.ai.validation.ErrorChecker unitContext;
  protected final t3.utils.dataset.NodeIndex unitData;

  public TreeNode(final TreeNode parentNode) {
    // A child needs a parent, and a null one throws before anything is copied from it.
    Validate.notNull((Object)parentNode);
    parent = parentNode;
    unitContext = parent.unitContext;
    unitData = parent.unitData;
  }

  public TreeNode(final t3.utils.ai.validation.ErrorChecker checker, final t3.utils.dataset.NodeIndex index) {
    parent = null;
    unitContext = checker;
    unitData = index;
  }

  public final TreeNode getParent() {
    return parent;
  }

  public List getChildren() {
    return (List)Collections.emptyList();
  }

  public String getLabel() {
    return "";
  }

  public Image getImage() {
    return null;
  }

  public String getTooltip() {
    return "";
  }

  public String getLink() {
    return null;
  }

  public Color getForeground() {
    return null;
  }

  public String getTypeName() {
    return "";
  }

  public Color getBackground() {
    return null;
  }

  public abstract t3.utils.dataset.DatasetContext getUnit();
}
