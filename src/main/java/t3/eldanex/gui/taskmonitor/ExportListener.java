/*
 * Relays every selection event to exportDocuments on the TaskMonitorView supplied at construction,
 * ignoring the event's details.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  ExportListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.exportDocuments();
  }
  
}
