/*
 * Delegates every selection event to expandSelected on the owning TaskMonitorView, the single
 * field set at construction.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandSelectedListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  ExpandSelectedListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.expandSelected();
  }
  
}
