/*
 * Selection listener that calls the tab's removeSelectedUnits on each widget selection, the same
 * action as the context menu's remove item.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveUnitsListener extends SelectionAdapter {
  
  final DataMaskingTab tab;
  
  RemoveUnitsListener (DataMaskingTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected (SelectionEvent e) {
    tab.removeSelectedUnits();
  }

}
