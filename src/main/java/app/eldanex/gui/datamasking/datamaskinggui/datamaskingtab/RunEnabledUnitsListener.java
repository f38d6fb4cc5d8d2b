/*
 * On selection, runs the tab's enabled units, then logs a usage event that names the Data Masking
 * Tab and the run-enabled action.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.UsageLogger;

class RunEnabledUnitsListener extends SelectionAdapter {
  
  final DataMaskingTab tab;
  
  RunEnabledUnitsListener (DataMaskingTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected (SelectionEvent e) {
    tab.runEnabledUnits();
    UsageLogger.INSTANCE.logRunTaskUnits("Data Masking Tab", "Run enabled units", false);
  }

}
