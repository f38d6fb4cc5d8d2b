/*
 * Forwards every selection event to collapseAll on the TaskMonitorView given at construction,
 * which is its only state.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseListener extends SelectionAdapter
{

  final TaskMonitorView owner;

  
  CollapseListener( TaskMonitorView v )
  {
    owner = v;
  }

  
  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.collapseAll();
  }
  
  
}
