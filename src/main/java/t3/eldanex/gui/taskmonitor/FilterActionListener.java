/*
 * Calls openFilter on the owning TaskMonitorView whenever the widget it is registered on is
 * selected, keeping only that reference.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterActionListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  FilterActionListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.openFilter();
  }
  
  
}
