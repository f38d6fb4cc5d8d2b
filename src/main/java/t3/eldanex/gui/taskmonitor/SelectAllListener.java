/*
 * Calls selectAll on the owning TaskMonitorView each time the widget it is registered on is
 * selected.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  SelectAllListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.selectAll();
  }  
  
}
