/*
 * Calls copy with CopyKind.VALUE_AS_TEXT on the owning TaskMonitorView whenever the widget it is
 * registered on is selected.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class ValueAsTextListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  ValueAsTextListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.copy( CopyKind.VALUE_AS_TEXT );
  }

}
