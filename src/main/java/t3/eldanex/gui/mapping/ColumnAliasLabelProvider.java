/*
 * Labels a join condition row with its alias name, or with a click prompt while no alias is set.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.dataset.JoinCondition;

class ColumnAliasLabelProvider extends ColumnLabelProvider {
  
  final JoinEditPanel panel;
  
  ColumnAliasLabelProvider (JoinEditPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public String getText (Object element) {
    String name = ((JoinCondition) element).getAliasName ();
    return name != null ? name : "(click here to select column)";
  }
  
}
