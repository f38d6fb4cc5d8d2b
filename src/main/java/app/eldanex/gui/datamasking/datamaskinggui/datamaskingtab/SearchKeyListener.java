/*
 * Maps Enter in the field-name box to search navigation. Shift+Enter goes back. Plain Enter starts
 * a search when matchIndex is below 0 and otherwise moves to the next match.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyListener extends KeyAdapter {

  final SearchPanel panel;

  SearchKeyListener ( SearchPanel panel ) {
    super();
    this.panel = panel;
  }

  @Override
  public void keyPressed ( KeyEvent e ) {
    if ( e.stateMask == SWT.SHIFT && e.keyCode == SWT.CR ) {
      panel.selectPrevious();
    } else if ( e.keyCode == SWT.CR ) {
      if ( panel.matchIndex < 0 ) {
        panel.search();
      } else {
        panel.selectNext();
      }
    }
  }
}
