/*
 * Selection listener that passes each widget selection to the tab's addUnitsFromSource, using the
 * tab it was built with.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddUnitsListener extends SelectionAdapter {
  
  final DataMaskingTab tab;
  
  AddUnitsListener (DataMaskingTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected (SelectionEvent e) {
    tab.addUnitsFromSource();
  }

}
