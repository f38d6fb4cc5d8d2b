/*
 * Shows a join definition's condition text, built by buildJoinCondition from the parent name, the
 * joined dataset's name and its conditions, or a notice when there are none.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.dataset.JoinDefinition;

class JoinConditionLabelProvider extends ColumnLabelProvider {
  
  final UnusedDatasetChooser owner;
  
  JoinConditionLabelProvider (UnusedDatasetChooser owner) {
    this.owner = owner;
  }
  
  @Override
  public String getText (Object element) {
    return DatasetTreePanel.buildJoinCondition (((JoinDefinition) element).getParentName (),
        ((JoinDefinition) element).getDataset ().getName (),
        ((JoinDefinition) element).getJoinConditions ());
  }
  
}
