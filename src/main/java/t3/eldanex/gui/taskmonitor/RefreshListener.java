/*
 * Refreshes the owning TaskMonitorView on selection without clearing its cache or resetting its
 * view first.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  RefreshListener( TaskMonitorView v )
  {
    owner = v;
  }
  
  
  @Override
  public void widgetSelected( SelectionEvent e )
  {
    super.widgetSelected( e );

    owner.refresh();
  }
  
  
}
