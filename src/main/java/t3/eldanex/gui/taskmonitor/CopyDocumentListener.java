/*
 * Hands every selection event to copyDocument on the owning TaskMonitorView; the view reference is
 * this listener's only state.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  CopyDocumentListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.copyDocument();
  }
  
}
