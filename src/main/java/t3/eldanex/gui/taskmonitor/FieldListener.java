/*
 * On every selection, calls copy on the owning TaskMonitorView with CopyKind.FIELD; nothing from
 * the event itself is read.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class FieldListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  FieldListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.copy( CopyKind.FIELD );
  }

}
