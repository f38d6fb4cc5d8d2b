/*
 * Forwards clicks on the next-occurrence tool item to SearchPanel.selectNext, which advances
 * through the current matches without wrapping.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextButtonListener extends SelectionAdapter {

  final SearchPanel panel;

  NextButtonListener ( SearchPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override

  public void widgetSelected ( SelectionEvent e ) {
    panel.selectNext();
  }
}
