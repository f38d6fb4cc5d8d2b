/*
 * Copies the full-match checkbox state into the SearchPanel's fullMatchOnly flag and clears the
 * current search, so the next Enter starts a fresh one.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FullMatchListener extends SelectionAdapter {

  final SearchPanel panel;

  FullMatchListener ( SearchPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected ( SelectionEvent e ) {
    panel.fullMatchOnly = panel.fullMatchCheckbox.getSelection();
    panel.resetSearch();
  }
}
