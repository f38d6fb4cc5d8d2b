/*
 * Selection listener that passes each widget selection to the tab's editSelectedUnits, the same
 * method that table double clicks call.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitsListener extends SelectionAdapter {
  
  final DataMaskingTab tab;
  
  EditUnitsListener (DataMaskingTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected (SelectionEvent e) {
    tab.editSelectedUnits();
  }

}
