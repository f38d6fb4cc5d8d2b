/*
 * On selection, shows the tutorial and then selects the tutorial tab in the tab folder, in that
 * order.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
  
  final DataMaskingTab tab;
  
  ResetSelectionListener (DataMaskingTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected (SelectionEvent e) {
    tab.showTutorial();
    tab.tabFolder.setSelection(tab.tutorialTab);
  }

}
