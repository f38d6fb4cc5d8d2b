/*
 * Calls toggleEmbeddedFields on the owning TaskMonitorView on every selection of the widget it is
 * registered on.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewActionListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  ViewActionListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.toggleEmbeddedFields();
  }  
  
}
