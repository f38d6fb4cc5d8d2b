/*
 * Forwards clicks on the previous-occurrence tool item to SearchPanel.selectPrevious, which steps
 * back through the current matches and stops at the first.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousButtonListener extends SelectionAdapter {

  final SearchPanel panel;

  PreviousButtonListener ( SearchPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected ( SelectionEvent e ) {
    panel.selectPrevious();
  }
}
