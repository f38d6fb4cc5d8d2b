/*
 * Calls resetView on the owning TaskMonitorView whenever the widget it is registered on is
 * selected; nothing else happens.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter
{

  final TaskMonitorView owner;

  
  ResetListener( TaskMonitorView v )
  {
    owner = v;
  }

  
  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.resetView();
  }
  
  
}
