/*
 * Routes a widget selection to the join edit panel's updateJoinSelection, so a control can trigger
 * it without its own handler.
 */
package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetJoinSelectionListener extends SelectionAdapter {
  
  final JoinEditPanel panel;
  
  ResetJoinSelectionListener (JoinEditPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public void widgetSelected (SelectionEvent e) {
    panel.updateJoinSelection ();
  }

  
}
