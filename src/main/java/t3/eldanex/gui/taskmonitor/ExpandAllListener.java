/*
 * Delegates every selection event to expandAll on the TaskMonitorView passed in at construction,
 * its only field.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAllListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  ExpandAllListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.expandAll();
  }  
  
}
