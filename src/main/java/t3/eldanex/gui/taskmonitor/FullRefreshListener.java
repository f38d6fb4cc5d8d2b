/*
 * Does a full refresh on selection: clears the owner's cache, resets its view, then refreshes,
 * always in that order.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FullRefreshListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  FullRefreshListener( TaskMonitorView v )
  {
    owner = v;
  }
  
  
  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.clearCache();
    owner.resetView();
    owner.refresh();
  }
  
}
