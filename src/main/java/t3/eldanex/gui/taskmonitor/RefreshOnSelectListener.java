/*
 * Calls refresh on the owning TaskMonitorView for every selection event, with no cache clearing or
 * view reset beforehand.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOnSelectListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  RefreshOnSelectListener( TaskMonitorView v )
  {
    owner = v;
  }
  
  
  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.refresh();
  }
  
  
}
