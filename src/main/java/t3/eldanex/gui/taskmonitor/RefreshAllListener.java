/*
 * Clears the owner's cache and then refreshes, so the refresh starts from an emptied cache.
 */
package t3.eldanex.gui.taskmonitor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshAllListener extends SelectionAdapter
{
  final TaskMonitorView owner;

  RefreshAllListener( TaskMonitorView v )
  {
    owner = v;
  }

  
  @Override
  public void widgetSelected( SelectionEvent e )
  {
    // SelectionAdapter's own widgetSelected is empty, so this call adds no behaviour.
    super.widgetSelected( e );

    owner.clearCache();
    owner.refresh();
  }
}
