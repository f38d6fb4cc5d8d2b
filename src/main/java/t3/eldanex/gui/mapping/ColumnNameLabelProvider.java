/*
 * Labels a join condition row with its column name, or with a click prompt while no column is set.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.dataset.JoinCondition;

class ColumnNameLabelProvider extends ColumnLabelProvider {
  
  final JoinEditPanel panel;
  
  ColumnNameLabelProvider (JoinEditPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public String getText (Object element) {
    String name = ((JoinCondition) element).getColumnName ();
    return name != null ? name : "(click here to select column)";
  }
  
}
