/*
 * Runs runMenuAction on the owning TaskMonitorView for every selection event, holding only the
 * view it was built with.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuActionListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  MenuActionListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.runMenuAction();
  }

  
}
