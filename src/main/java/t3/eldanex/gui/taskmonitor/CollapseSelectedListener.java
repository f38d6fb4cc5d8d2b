/*
 * Forwards every selection event to collapseSelected on the TaskMonitorView given at construction,
 * keeping no other state.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseSelectedListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  CollapseSelectedListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.collapseSelected();
  }

}
