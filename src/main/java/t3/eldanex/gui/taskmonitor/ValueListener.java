/*
 * Calls copy with CopyKind.VALUE on the owning TaskMonitorView for every selection; no event
 * details are used.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class ValueListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  ValueListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.copy( CopyKind.VALUE );
  }

}
