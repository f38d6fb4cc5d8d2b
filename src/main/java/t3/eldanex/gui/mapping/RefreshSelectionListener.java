/*
 * Routes a widget selection to the tab's refreshSelection, so a button or menu item can trigger
 * that refresh directly.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
  
  final MigrationFromSqlUnitTab tab;
  
  RefreshSelectionListener (MigrationFromSqlUnitTab tab) {
    this.tab = tab;
  }
  
  @Override
  public void widgetSelected (SelectionEvent e) {
    tab.refreshSelection ();
  }
  
}
