/*
 * Forwards a widget selection to the join edit panel by calling its updateJoinSelection, with no
 * other handling.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearJoinSelectionListener extends SelectionAdapter {

  final JoinEditPanel panel;

  ClearJoinSelectionListener (JoinEditPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected (SelectionEvent e) {
    panel.updateJoinSelection ();
  }

}
