/*
 * On every selection, calls copy on the owning TaskMonitorView with CopyKind.FIELD_PATH; nothing
 * from the event itself is read.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class FieldPathListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  
  FieldPathListener( TaskMonitorView v )
  {
    owner = v;
  }

  @Override
  public void widgetSelected( SelectionEvent e )
  {
    owner.copy( CopyKind.FIELD_PATH );
  }

}
