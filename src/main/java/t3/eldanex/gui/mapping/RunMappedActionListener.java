/*
 * On selection, runs the tree view's mapped action for the given selected field operations.
 */
package t3.eldanex.gui.mapping;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunMappedActionListener extends SelectionAdapter {
  
  final List selectedItems;
  final MigrationFromSqlUnitTab tab;
  
  RunMappedActionListener (MigrationFromSqlUnitTab tab, List selectedItems) {
    this.tab = tab;
    this.selectedItems = selectedItems;
  }
  
  @Override
  public void widgetSelected (SelectionEvent e) {
    Map actions = tab.treeView.getActions ();
    
    // run the action of the first selected item that has one
    for (FieldOperation op : (List<FieldOperation>) selectedItems) {
      // Lookup relies on the map's key equality; if no item has an action, nothing runs.
      if (actions.containsKey (op)) {
        ((Runnable) actions.get (op)).run ();
        // At most one action runs per selection.
        break;
      }
    }
  }
  
}
