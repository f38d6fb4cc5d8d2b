/*
 * Fills the operator column of a join condition row with a fixed equals sign, whatever the row
 * holds.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class EqualsLabelProvider extends ColumnLabelProvider {
  
  final JoinEditPanel panel;
  
  EqualsLabelProvider (JoinEditPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public String getText (Object element) {
    return "=";
  }
}
