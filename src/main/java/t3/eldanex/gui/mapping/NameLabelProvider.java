/*
 * Shows the joined dataset's name as the Alias column text for a join definition row in the unused
 * dataset chooser.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.dataset.JoinDefinition;

class NameLabelProvider extends ColumnLabelProvider {
  
  final UnusedDatasetChooser owner;
  
  NameLabelProvider (UnusedDatasetChooser owner) {
    this.owner = owner;
  }
  
  @Override
  public String getText (Object element) {
    return ((JoinDefinition) element).getDataset ().getName ();
  }
  
}
