/*
 * Runs a new search in the SearchPanel when the Search button is clicked, replacing any earlier
 * matches.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchButtonListener extends SelectionAdapter {

  final SearchPanel panel;

  SearchButtonListener ( SearchPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void widgetSelected ( SelectionEvent e ) {
    panel.search();
  }
}
